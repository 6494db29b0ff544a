/*
 * Wraps a list of ClassDay entries; each ClassDay keeps its date as a string, and its toString
 * rewrites a yyyyMMdd date as dd/MM/yyyy for display.
 */
package com.velsatro.vmobile.api.to.attendance;

import android.annotation.SuppressLint;

import com.velsatro.vmobile.api.to.To;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ClassDaysResponse extends To {

	private List<ClassDay> ClassDays;

	public List<ClassDay> getClassDays() {
		return ClassDays;
	}

	public void setClassDays(List<ClassDay> classDays) {
		ClassDays = classDays;
	}

	public static class ClassDay {
		private String Date;

		public static final String INVALID_DAY = "selecione uma data";

		public String getDate() {
			return Date;
		}

		public void setDate(String date) {
			Date = date;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public String toString() {
			String result = Date;
			// INVALID_DAY is not a date, so it skips parsing and is returned unchanged.
			if (!result.equals(INVALID_DAY)) {
				try {
					SimpleDateFormat sdfAtual = new SimpleDateFormat("yyyyMMdd");
					SimpleDateFormat sdfNovo = new SimpleDateFormat("dd/MM/yyyy");
					result = sdfNovo.format(sdfAtual.parse(Date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
}
