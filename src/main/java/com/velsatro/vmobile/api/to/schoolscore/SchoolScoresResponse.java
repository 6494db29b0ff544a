package com.velsatro.vmobile.api.to.schoolscore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Representa um objeto do retorno da API do Web Service
 * que possui informações sobre as notas do aluno.
 *
 */
public class SchoolScoresResponse
{
	private String error;
	private boolean success;
	private ArrayList<Disciplines> disciplines;
	private ArrayList<Subtitles> subtitles;


	/**
	 * Construtor padrão. Cria com valores padrão.
	 */
	public SchoolScoresResponse()
	{

	}


	/**
	 * Cria uma instancia desta classe utilizando um objeto no formato JSON que possui as informações. Um erro
	 * de conversão ou linkagem de dados é ignorado e o atributo recebe o valor padrão da leitura opcional.
	 *
	 * @param json	objeto no formato JSON com as informações.
	 */
	public SchoolScoresResponse(JSONObject json)
	{
		// A missing Error becomes "" and a missing Success becomes false, so an empty payload
		// reads as a failure with no message.
		this.error = json.optString("Error");
		this.success = json.optBoolean("Success");

		// Disciplines and Subtitles each accept an array or one bare object. A missing key yields
		// an empty list, while the no-argument constructor leaves both lists null.
		disciplines = new ArrayList<Disciplines>();
		JSONArray arrayDisciplines = json.optJSONArray("Disciplines");
		if (arrayDisciplines != null)
		{
			final int disciplinesLength = arrayDisciplines.length();
			for (int i = 0; i < disciplinesLength; i++)
			{
				JSONObject item = arrayDisciplines.optJSONObject(i);
				if (item != null)
					disciplines.add(new Disciplines(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("Disciplines");
			if (item != null)
				disciplines.add(new Disciplines(item));
		}

		subtitles = new ArrayList<Subtitles>();
		JSONArray arraySubtitles = json.optJSONArray("Subtitles");
		if (arraySubtitles != null)
		{
			final int subtitlesLength = arraySubtitles.length();
			for (int i = 0; i < subtitlesLength; i++)
			{
				JSONObject item = arraySubtitles.optJSONObject(i);
				if (item != null)
					subtitles.add(new Subtitles(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("Subtitles");
			if (item != null)
				subtitles.add(new Subtitles(item));
		}
	}


	public String getError()
	{
		return this.error;
	}


	public void setError(String error)
	{
		this.error = error;
	}


	public boolean getSuccess()
	{
		return this.success;
	}


	public void setSuccess(boolean success)
	{
		this.success = success;
	}


	public ArrayList<Disciplines> getDisciplines()
	{
		// This returns the held list, so edits by the caller change this response.
		return this.disciplines;
	}


	public void setDisciplines(ArrayList<Disciplines> disciplines)
	{
		this.disciplines = disciplines;
	}


	public ArrayList<Subtitles> getSubtitles()
	{
		return this.subtitles;
	}


	public void setSubtitles(ArrayList<Subtitles> subtitles)
	{
		this.subtitles = subtitles;
	}
}
