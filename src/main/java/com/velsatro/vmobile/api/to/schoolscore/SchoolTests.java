package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Uma avaliação de uma etapa: o tipo (nome), a nota do aluno e a média da turma.
 */
public class SchoolTests
		extends To
{
	private String type;
	private String totalGrades;
	private String averageGradeClass;


	/**
	 * Construtor padrão. Cria com valores padrão.
	 */
	public SchoolTests()
	{
	}


	/**
	 * As in Disciplines, a missing or JSON null grade stays null, so the list shows the empty
	 * placeholder. A missing Type becomes "".
	 *
	 * @param json	objeto no formato JSON com as informações.
	 */
	public SchoolTests(JSONObject json)
	{
		this.type = json.optString("Type");
		this.totalGrades =
				json.isNull("TotalGrades") ? null : json.optString("TotalGrades");
		this.averageGradeClass =
				json.isNull("AverageGradeClass") ? null : json.optString("AverageGradeClass");
	}


	public String getType()
	{
		return this.type;
	}


	public String getTotalGrades()
	{
		return this.totalGrades;
	}


	public String getAverageGradeClass()
	{
		return this.averageGradeClass;
	}
}
