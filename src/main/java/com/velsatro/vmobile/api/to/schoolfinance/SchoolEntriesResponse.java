package com.velsatro.vmobile.api.to.schoolfinance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Representa um objeto do retorno da API do Web Service
 * que possui as informações sobre lançamentos do aluno.
 *
 */
public class SchoolEntriesResponse
{
	/**
	 * Error is "" rather than null when the key is absent, because it is read with optString.
	 */
	private String error;
	private boolean success;
	private ArrayList<Entries> entries;


	/**
	 * Construtor padrão. Cria com valores padrão.
	 */
	public SchoolEntriesResponse()
	{

	}


	/**
	 * Cria uma instancia desta classe utilizando um objeto no formato JSON que possui as informações. Um erro
	 * de conversão ou linkagem de dados é ignorado e o atributo recebe o valor padrão da leitura opcional.
	 *
	 * @param json	objeto no formato JSON com as informações.
	 */
	public SchoolEntriesResponse(JSONObject json)
	{
		this.error = json.optString("Error");
		this.success = json.optBoolean("Success");

		// Entries may arrive as an array or as one bare object, and both end up in this list. This
		// constructor never leaves the list null, while the no-argument one does. Array items that
		// are not objects are skipped.
		entries = new ArrayList<Entries>();
		JSONArray arrayEntries = json.optJSONArray("Entries");
		if (arrayEntries != null)
		{
			final int entriesLength = arrayEntries.length();
			for (int i = 0; i < entriesLength; i++)
			{
				JSONObject item = arrayEntries.optJSONObject(i);
				if (item != null)
					entries.add(new Entries(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("Entries");
			if (item != null)
				entries.add(new Entries(item));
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


	public ArrayList<Entries> getEntries()
	{
		return this.entries;
	}


	public void setEntries(ArrayList<Entries> entries)
	{
		this.entries = entries;
	}
}
