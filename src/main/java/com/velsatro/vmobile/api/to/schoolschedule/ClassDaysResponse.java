package com.velsatro.vmobile.api.to.schoolschedule;

import android.annotation.SuppressLint;

import com.velsatro.vmobile.api.to.To;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ClassDaysResponse
		extends To
{

	// Lista de datas com aulas disponíveis.
	private List<ClassDay> ClassDays;

	public List<ClassDay> getClassDays()
	{
		return ClassDays;
	}

	public void setClassDays(List<ClassDay> classDays)
	{
		ClassDays = classDays;
	}


	/**
	 * Representa um dia de aula
	 */
	public static class ClassDay
	{

		// O valor quando a data não está selecionada.
		public static final String INVALID_DAY = "selecione uma data";


		// Data a ser amostrada ao usuário e a ser passada para o WS
		private String Date;

		public String getDate()
		{
			return Date;
		}

		public void setDate(String date)
		{
			Date = date;
		}


		/**
		 * Retorna uma string representando um dia de aula
		 * Obs: Se a data estiver no formato do WS, yyyyMMdd, será formatado para dd/MM/yyyy
		 * O dia inválido (INVALID_DAY ou "selecione uma data") não pode ser formatado
		 * e é retornado diretamente
		 * @return String
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		public String toString()
		{
			// Date must be set before this is called. The INVALID_DAY placeholder is returned as
			// is.
			String result = Date;

			if (!result.equals(INVALID_DAY))
			{
				try
				{
					// These are built on every call rather than shared, since SimpleDateFormat
					// instances are not thread-safe.
					SimpleDateFormat WSFormat = new SimpleDateFormat("yyyyMMdd");
					SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
					result = newFormat.format(WSFormat.parse(Date));
				}
				catch (ParseException e)
				{
					// Text not in yyyyMMdd form is returned unchanged, so callers see the raw
					// value instead of an error.
					e.printStackTrace();
				}
			}

			return result;
		}

	}
}
