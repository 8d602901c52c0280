// Stand-in for com.gu:option (not served), the directory chooser library's dependency.
package com.gu.option;

public interface UnitFunction<T> {

	void apply(T value);
}
