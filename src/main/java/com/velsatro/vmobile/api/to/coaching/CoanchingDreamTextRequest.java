package com.velsatro.vmobile.api.to.coaching;

import com.velsatro.vmobile.api.to.To;

/**
 * Body that saves the dream board's name and description; toString gives the JSON that is sent.
 */
public class CoanchingDreamTextRequest extends To {
	private String boardName;
	private String boardDescription;

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public void setBoardDescription(String boardDescription) {
		this.boardDescription = boardDescription;
	}
}
