package com.velsatro.vmobile.api.to.schoolfinance;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Representa um lançamento financeiro do aluno: descrição, vencimento, valor e situação.
 * Status 1 is paid and 2 unpaid; InvoiceDoc 1 or -1 means a payment slip can be issued.
 */
public class Entries
		extends To
{
	private String id;
	private String description;
	/**
	 * As sent by the service, yyyy-MM-dd'T'HH:mm:ss.
	 */
	private String dueDate;
	private double value;
	private int status;
	private int invoiceDoc;


	public Entries()
	{

	}


	/**
	 * Missing text keys become "", missing numbers 0 (Value NaN).
	 */
	public Entries(JSONObject json)
	{
		this.id = json.optString("Id");
		this.description = json.optString("Description");
		this.dueDate = json.optString("DueDate");
		this.value = json.optDouble("Value");
		this.status = json.optInt("Status");
		this.invoiceDoc = json.optInt("InvoiceDoc");
	}


	public String getId()
	{
		return this.id;
	}


	public String getDescription()
	{
		return this.description;
	}


	public String getDueDate()
	{
		return this.dueDate;
	}


	public double getValue()
	{
		return this.value;
	}


	public int getStatus()
	{
		return this.status;
	}


	public int getInvoiceDoc()
	{
		return this.invoiceDoc;
	}
}
