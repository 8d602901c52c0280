package co.com.fentator.commons.polls;

import java.util.List;

public class PollsModel
{
	private List<Poll> polls;

	public List<Poll> getPolls()
	{
		return polls;
	}

	/**
	 * null when no poll has that id.
	 */
	public Poll getPoll(final String id)
	{
		for (final Poll poll : polls)
		{
			if (poll.getId().equals(id))
			{
				return poll;
			}
		}
		return null;
	}
}
