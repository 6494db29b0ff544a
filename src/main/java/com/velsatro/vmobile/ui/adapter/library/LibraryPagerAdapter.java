/*
 * Supplies the three library pages (search, loans and bookings) to a fragment pager. Each fragment
 * is created with the shared context and the listener handed in for that page.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsatro.vmobile.ui.fragment.FragmentBase;
import com.velsatro.vmobile.ui.fragment.library.LibraryBooking;
import com.velsatro.vmobile.ui.fragment.library.LibraryBorrows;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearch;

public class LibraryPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	
	private LibrarySearch.LibrarySearchListener librarySearchListener;
	private LibraryBorrows.LibraryBorrowsListener libraryBorrowsListener;
	private LibraryBooking.LibraryBookingListener libraryBookingListener;

	public LibraryPagerAdapter(FragmentManager fm, Context context, 
							   LibrarySearch.LibrarySearchListener librarySearchListener, 
							   LibraryBorrows.LibraryBorrowsListener libraryBorrowsListener, 
							   LibraryBooking.LibraryBookingListener libraryBookingListener) {
		super(fm);

		this.context = context;
		this.librarySearchListener = librarySearchListener;
		this.libraryBorrowsListener = libraryBorrowsListener;
		this.libraryBookingListener = libraryBookingListener;
	}

	@Override
	public int getCount() {
		// Must match getItem, where any position other than 0 or 1 falls through to the bookings
		// page.
		return 3;
	}

	/**
	 * Creates a new fragment on every call. The pager calls this when it needs a fragment for a
	 * position it does not already hold, so the listeners passed to the constructor reach each
	 * newly created page.
	 */
	public FragmentBase getItem(int position) {

		return (position == 0) ? LibrarySearch.newInstance(context, librarySearchListener)
				: (position == 1) ? LibraryBorrows.newInstance(context, libraryBorrowsListener) 
				: LibraryBooking.newInstance(context, libraryBookingListener);
	}
}
