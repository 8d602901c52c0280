package co.com.fentator.commons.polls;

import java.util.Map;

/**
 * A text in several languages, keyed by language code such as "en" or "es".
 */
public class Translatable
{
	private Map<String, String> texts;

	/**
	 * Falls back to the "en" text, then to the first one. null when there are no texts.
	 */
	public String getText(final String lang)
	{
		if (texts == null || texts.isEmpty())
		{
			return null;
		}
		if (texts.containsKey(lang))
		{
			return texts.get(lang);
		}
		if (texts.containsKey("en"))
		{
			return texts.get("en");
		}
		return texts.values().iterator().next();
	}
}
