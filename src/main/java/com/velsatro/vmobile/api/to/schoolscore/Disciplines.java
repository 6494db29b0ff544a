package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe de domínio que contém informações de um objeto.
 *
 */
public class Disciplines
		extends To
{
	private String totalGrades;
	private double totalAbsences;
	private String classDisciplineName;
	private String classDisciplineCode;
	private double classDisciplineStatus;
	private ArrayList<Steps> steps;
	private ArrayList<Absenses> absenses;
	private String formula;
	private String averageGradeClass;
	private double absencesLimit;


	/**
	 * Construtor padrão. Cria com valores padrão.
	 */
	public Disciplines()
	{
	}


	/**
	 * Cria uma instancia desta classe utilizando um objeto no formato JSON que possui
	 * as informações. Um erro de conversão ou linkagem de dados é ignorado e o
	 * atributo recebe o valor padrão da leitura opcional.
	 *
	 * @param json	objeto no formato JSON com as informações.
	 */
	public Disciplines(JSONObject json)
	{
		super();
		// isNull is true for a missing key as well as for a JSON null. Either case leaves
		// totalGrades null instead of text from optString. AverageGradeClass below follows the
		// same rule.
		this.totalGrades =
				json.isNull("TotalGrades") ? null : json.optString("TotalGrades");
		// Fields read with optDouble become NaN when absent or not numeric; this includes
		// classDisciplineStatus and absencesLimit. Check them with Double.isNaN before arithmetic
		// or comparisons.
		this.totalAbsences = json.optDouble("TotalAbsences");
		this.classDisciplineName = json.optString("ClassDisciplineName");
		this.classDisciplineCode = json.optString("ClassDisciplineCode");
		this.classDisciplineStatus = json.optDouble("ClassDisciplineStatus");

		// Steps and Absenses each accept either an array or one bare object. Array entries that
		// are not objects are dropped, and a missing key yields an empty list, never null.
		this.steps = new ArrayList<Steps>();
		JSONArray arraySteps = json.optJSONArray("Steps");
		if (arraySteps != null)
		{
			final int stepsLength = arraySteps.length();
			for (int i = 0; i < stepsLength; i++)
			{
				JSONObject item = arraySteps.optJSONObject(i);
				if (item != null)
					steps.add(new Steps(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("Steps");
			if (item != null)
				steps.add(new Steps(item));
		}

		this.absenses = new ArrayList<Absenses>();
		// The key is read as "Absenses". A payload using any other spelling leaves this list
		// empty.
		JSONArray arrayAbsenses = json.optJSONArray("Absenses");
		if (arrayAbsenses != null)
		{
			final int absensesLength = arrayAbsenses.length();
			for (int i = 0; i < absensesLength; i++)
			{
				JSONObject item = arrayAbsenses.optJSONObject(i);
				if (item != null)
					absenses.add(new Absenses(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("Absenses");
			if (item != null)
				absenses.add(new Absenses(item));
		}

		// Formula is "" when absent, unlike the grade fields, which become null.
		this.formula = json.optString("Formula");
		this.averageGradeClass =
				json.isNull("AverageGradeClass") ? null : json.optString(
						"AverageGradeClass");
		this.absencesLimit = json.optDouble("AbsencesLimit");
	}


	/**
	 * @return the totalGrades
	 */
	public String getTotalGrades()
	{
		// This may be null, as set in the JSON constructor.
		return this.totalGrades;
	}


	/**
	 * @param totalGrades
	 *            the totalGrades to set
	 */
	public void setTotalGrades(String totalGrades)
	{
		this.totalGrades = totalGrades;
	}


	/**
	 * @return the totalAbsences
	 */
	public double getTotalAbsences()
	{
		return this.totalAbsences;
	}


	/**
	 * @param totalAbsences
	 *            the totalAbsences to set
	 */
	public void setTotalAbsences(double totalAbsences)
	{
		this.totalAbsences = totalAbsences;
	}


	/**
	 * @return the classDisciplineName
	 */
	public String getClassDisciplineName()
	{
		return this.classDisciplineName;
	}


	/**
	 * @param classDisciplineName
	 *            the classDisciplineName to set
	 */
	public void setClassDisciplineName(String classDisciplineName)
	{
		this.classDisciplineName = classDisciplineName;
	}


	/**
	 * @return the classDisciplineCode
	 */
	public String getClassDisciplineCode()
	{
		return this.classDisciplineCode;
	}


	/**
	 * @param classDisciplineCode
	 *            the classDisciplineCode to set
	 */
	public void setClassDisciplineCode(String classDisciplineCode)
	{
		this.classDisciplineCode = classDisciplineCode;
	}


	/**
	 * @return the classDisciplineStatus
	 */
	public double getClassDisciplineStatus()
	{
		return this.classDisciplineStatus;
	}


	/**
	 * @param classDisciplineStatus
	 *            the classDisciplineStatus to set
	 */
	public void setClassDisciplineStatus(double classDisciplineStatus)
	{
		this.classDisciplineStatus = classDisciplineStatus;
	}


	/**
	 * @return the steps
	 */
	public ArrayList<Steps> getSteps()
	{
		// This returns the held list itself, so changes made by the caller affect this object.
		return this.steps;
	}


	/**
	 * @param steps
	 *            the steps to set
	 */
	public void setSteps(ArrayList<Steps> steps)
	{
		this.steps = steps;
	}


	/**
	 * @return the absenses
	 */
	public ArrayList<Absenses> getAbsenses()
	{
		return this.absenses;
	}


	/**
	 * @param absenses
	 *            the absenses to set
	 */
	public void setAbsenses(ArrayList<Absenses> absenses)
	{
		this.absenses = absenses;
	}


	/**
	 * @return the formula
	 */
	public String getFormula()
	{
		return this.formula;
	}


	/**
	 * @param formula
	 *            the formula to set
	 */
	public void setFormula(String formula)
	{
		this.formula = formula;
	}


	/**
	 * @return the averageGradeClass
	 */
	public String getAverageGradeClass()
	{
		return this.averageGradeClass;
	}


	/**
	 * @param averageGradeClass
	 *            the averageGradeClass to set
	 */
	public void setAverageGradeClass(String averageGradeClass)
	{
		this.averageGradeClass = averageGradeClass;
	}


	/**
	 * @return the absencesLimit
	 */
	public double getAbsencesLimit()
	{
		return this.absencesLimit;
	}


	/**
	 * @param absencesLimit
	 *            the absencesLimit to set
	 */
	public void setAbsencesLimit(double absencesLimit)
	{
		this.absencesLimit = absencesLimit;
	}
}
