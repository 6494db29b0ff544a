package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Legenda das notas: uma sigla (título) e o que ela significa.
 */
public class Subtitles
		extends To
{
	private String title;
	private String description;


	/**
	 * Construtor padrão. Cria com valores padrão.
	 */
	public Subtitles()
	{
	}


	/**
	 * Missing keys become empty strings.
	 *
	 * @param json	objeto no formato JSON com as informações.
	 */
	public Subtitles(JSONObject json)
	{
		this.title = json.optString("Title");
		this.description = json.optString("Description");
	}


	public String getTitle()
	{
		return this.title;
	}


	public String getDescription()
	{
		return this.description;
	}
}
