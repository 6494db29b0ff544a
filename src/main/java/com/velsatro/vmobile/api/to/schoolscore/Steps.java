package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe de domínio que contém informações de um objeto.
 *
 */
public class Steps
		extends To
{
	private String stepDescription;
	private String totalGrades;
	private double totalAbsences;
	private String stepName;
	private ArrayList<SchoolTests> schoolTests;
	private String stepType;
	private String averageGradeClassStep;


	/**
	 * Construtor padrão. Cria com valores padrão.
	 */
	public Steps()
	{
	}


	/**
	 * Cria uma instancia desta classe utilizando um objeto no formato JSON que possui
	 * as informações. Um erro de conversão ou linkagem de dados é ignorado e o
	 * atributo recebe o valor padrão da leitura opcional.
	 *
	 * @param json	objeto no formato JSON com as informações.
	 */
	public Steps(JSONObject json)
	{
		super();
		// StepDescription, StepName and StepType become "" when absent, while TotalGrades and
		// AverageGradeClassStep become null. Callers must handle both forms of missing text.
		this.stepDescription = json.optString("StepDescription");
		this.totalGrades =
				json.isNull("TotalGrades") ? null : json.optString("TotalGrades");
		// This is NaN when TotalAbsences is absent or not numeric.
		this.totalAbsences = json.optDouble("TotalAbsences");
		this.stepName = json.optString("StepName");

		// SchoolTests accepts an array or a single object. Entries that are not objects are
		// skipped, and a missing key yields an empty list.
		this.schoolTests = new ArrayList<SchoolTests>();
		JSONArray arraySchoolTests = json.optJSONArray("SchoolTests");
		if (arraySchoolTests != null)
		{
			final int schoolTestsLength = arraySchoolTests.length();
			for (int i = 0; i < schoolTestsLength; i++)
			{
				JSONObject item = arraySchoolTests.optJSONObject(i);
				if (item != null)
					schoolTests.add(new SchoolTests(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("SchoolTests");
			if (item != null)
				schoolTests.add(new SchoolTests(item));
		}

		this.stepType = json.optString("StepType");
		this.averageGradeClassStep =
				json.isNull("AverageGradeClassStep") ? null : json.optString(
						"AverageGradeClassStep");
	}


	/**
	 * @return the stepDescription
	 */
	public String getStepDescription()
	{
		return this.stepDescription;
	}


	/**
	 * @param stepDescription
	 *            the stepDescription to set
	 */
	public void setStepDescription(String stepDescription)
	{
		this.stepDescription = stepDescription;
	}


	/**
	 * @return the totalGrades
	 */
	public String getTotalGrades()
	{
		// This is null when the payload had no TotalGrades or held a JSON null there.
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
	 * @return the stepName
	 */
	public String getStepName()
	{
		return this.stepName;
	}


	/**
	 * @param stepName
	 *            the stepName to set
	 */
	public void setStepName(String stepName)
	{
		this.stepName = stepName;
	}


	/**
	 * @return the schoolTests
	 */
	public ArrayList<SchoolTests> getSchoolTests()
	{
		// This returns the held list itself. The no-argument constructor leaves it null until
		// setSchoolTests is called.
		return this.schoolTests;
	}


	/**
	 * @param schoolTests
	 *            the schoolTests to set
	 */
	public void setSchoolTests(ArrayList<SchoolTests> schoolTests)
	{
		this.schoolTests = schoolTests;
	}


	/**
	 * @return the stepType
	 */
	public String getStepType()
	{
		return this.stepType;
	}


	/**
	 * @param stepType
	 *            the stepType to set
	 */
	public void setStepType(String stepType)
	{
		this.stepType = stepType;
	}


	/**
	 * @return the averageGradeClassStep
	 */
	public String getAverageGradeClassStep()
	{
		return this.averageGradeClassStep;
	}


	/**
	 * @param averageGradeClassStep
	 *            the averageGradeClassStep to set
	 */
	public void setAverageGradeClassStep(String averageGradeClassStep)
	{
		this.averageGradeClassStep = averageGradeClassStep;
	}
}
