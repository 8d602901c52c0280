/*
 * Holds one poll: its id, the days between showings, an apps pattern, a translatable title and
 * description, a list of options and three separate button options. It offers only getters, and
 * getOptionsTitles turns the options into texts for one language.
 */
package co.com.fentator.commons.polls;

import java.util.ArrayList;
import java.util.List;

public class Poll
{
	private String id;

	/**
	 * Days to wait between showings.
	 */
	private int lapse;

	private String appsRegex;

	private Translatable title;

	private Translatable description;

	/**
	 * Starts empty, so a poll without options gives an empty list instead of null.
	 */
	private List<PollOption> options = new ArrayList<PollOption>();

	private PollOption ok;

	private PollOption no;

	private PollOption neutral;

	public String getId()
	{
		return id;
	}

	public int getLapseInt()
	{
		return lapse;
	}

	public String getAppsRegex()
	{
		return appsRegex;
	}

	public Translatable getTitle()
	{
		return title;
	}

	public Translatable getDescription()
	{
		return description;
	}

	public List<PollOption> getOptions()
	{
		return options;
	}

	/**
	 * Same order as getOptions().
	 */
	public List<String> getOptionsTitles(final String lang)
	{
		final List<String> titles = new ArrayList<String>();
		for (final PollOption option : options)
		{
			// Uses the option's text in lang, with the "en" and first-text fallbacks of
			// Translatable.
			titles.add(option.getText(lang));
		}
		return titles;
	}

	public PollOption getOkOption()
	{
		return ok;
	}

	public PollOption getNoOption()
	{
		return no;
	}

	public PollOption getNeutralOption()
	{
		return neutral;
	}
}
