package co.com.fentator.commons.polls;

import java.util.HashMap;
import java.util.Map;

public class PollOption
{
	private String action;

	// Empty rather than null when the JSON has no parameters, as PollsManager looks keys up directly.
	private Map<String, Translatable> actionParameters = new HashMap<String, Translatable>();

	private Translatable text;

	public String getAction()
	{
		return action;
	}

	public Map<String, Translatable> getActionParameters()
	{
		return actionParameters;
	}

	public String getText(final String lang)
	{
		return text.getText(lang);
	}
}
