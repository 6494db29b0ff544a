package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Faltas de um dia numa disciplina: a data (yyyy-MM-dd'T'HH:mm:ss) e o total de faltas.
 */
public class Absenses
		extends To
{
	private String date;
	private double absences;


	/**
	 * Construtor padrão. Cria com valores padrão.
	 */
	public Absenses()
	{
	}


	/**
	 * A missing Date becomes "" and a missing or non-numeric Absences NaN.
	 *
	 * @param json	objeto no formato JSON com as informações.
	 */
	public Absenses(JSONObject json)
	{
		this.date = json.optString("Date");
		this.absences = json.optDouble("Absences");
	}


	public String getDate()
	{
		return this.date;
	}


	public double getAbsences()
	{
		return this.absences;
	}
}
