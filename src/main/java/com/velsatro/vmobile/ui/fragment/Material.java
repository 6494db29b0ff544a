/*
 * Lists the disciplines of the current educational context and, when one is tapped, fetches its
 * files and passes a non-empty list to the MaterialListener. The discipline response sits in a
 * static field: onStart reuses it when present and fetches otherwise, pull-to-refresh always
 * fetches, and clear or an update from the Home context observer drops it so the next onStart
 * reloads. newInstance registers the fragment with that observer, so it needs a Home context.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.material.GetClassDisciplineFileListTask;
import com.velsatro.vmobile.api.task.material.GetClassDisciplinesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.material.GetClassDisciplinesResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.DisciplinesAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.List;
import java.util.Observable;

/**
 * Fragment que lista as disciplinas do contexto atual e, ao selecionar uma,
 * obtém a lista de arquivos da disciplina.
 */
public class Material extends FragmentBase implements AdapterView.OnItemClickListener {

	/**
	 * Receives only non-empty file lists.
	 */
	public interface MaterialListener {
		public void onGetDisciplineFiles(List<ClassDisciplineFileListResponse.DisciplineFile> files);
	}

	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;

	/**
	 * Shared cache; reset to null on a failed reply, by clear and by a context change.
	 */
	public static GetClassDisciplinesResponse disciplineResponse;
	private MaterialListener listener;
	private CustomListView listView;

	public static void clear(){
		disciplineResponse = null;
	}
	
	/**
	 * Casts ctx to Home to register this fragment as a context observer; the listener is assigned
	 * directly and is not in the arguments Bundle.
	 */
	public static Fragment newInstance(Context ctx, MaterialListener _listener) {
		Bundle args = new Bundle();

		Material obj = (Material) Material.instantiate(ctx, Material.class.getName(), args);
		obj.listener = _listener;
		
		((Home) ctx).getContextObserver().addObserver(obj);
		
		return obj;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.material, container, false);

		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();

		listView = ((CustomListView) view.findViewById(R.id.material_list));
		listView.setOnItemClickListener(this);
		listView.setExpanded(true);
		

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh fetches again without a dialog.
				getClassDisciplines(credentials, educationalContext,false);
			}
		});

		swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
		
		return view;
	}

	@Override
	public void onStart(){
		super.onStart();
		
		// A null cache means a fetch with a dialog; otherwise the list is rebuilt from the stored
		// disciplines.
		if(disciplineResponse == null){
			getClassDisciplines(credentials, educationalContext, true);
		}else{
			listView.setAdapter(new DisciplinesAdapter(getActivity(), disciplineResponse.getClassDisciplines()));
		}
	}

	/**
	 * The dialog path waits 500 ms, then starts the task and shows the dialog only if the fragment
	 * is still added, because getString needs an attached fragment. Cancelling the dialog only
	 * cancels the task.
	 */
	private void getClassDisciplines(final UserCredentials credentials,final ContextResponse.EducationalContext educationalContext, boolean showDialog) {
		
		if (showDialog) {

			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {

							final AsyncTask<?, ?, ?> service = getClassDisciplinesTask(credentials, educationalContext);

							if(isAdded()){
							((ActivityBase) getActivity()).showProgressDialog(
									getString(R.string.app_name),
									getString(R.string.wait),
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											service.cancel(true);
										}
									});
							}
						}
					}, 500);
		} else {
			getClassDisciplinesTask(credentials, educationalContext);
		}

	}

	private AsyncTask<?, ?, ?> getClassDisciplinesTask(
			UserCredentials credentials, ContextResponse.EducationalContext educationalContext) {
		return new GetClassDisciplinesTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task,
					TaskResponse taskResponse) {
				try {

					finishFragment();
					
					// A null transfer object only ends loading and leaves disciplineResponse as it
					// was.
					if (taskResponse.getTo() != null) {

						disciplineResponse = (GetClassDisciplinesResponse) taskResponse.getTo();

						if (disciplineResponse.isSuccess()
								&& disciplineResponse.getClassDisciplines() != null
								&& disciplineResponse.getClassDisciplines().size() > 0) {

							// Preenchendo o list
							listView.setAdapter(new DisciplinesAdapter(getActivity(), disciplineResponse.getClassDisciplines()));
							
						} else {
							// A successful empty reply keeps the response, so later onStart calls
							// show an empty list without fetching; any other failure drops it so
							// the next onStart fetches again.
							if (disciplineResponse.isSuccess()
									&& disciplineResponse.getClassDisciplines() != null
									&& disciplineResponse.getClassDisciplines().size() == 0) {

								showGetClassDisciplineEmptyListError();

							} else {
								// Mostrando uma mensagem de erro para o
								// usuário.
								disciplineResponse = null;

								showDisciplinesTaskError();
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(credentials.toString(), educationalContext.toString());
	}

	private void showDisciplinesTaskError() {
		Toast.makeText(getActivity(), "Nsem disciplinas no momento.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Starts the file-list task at once, with no delay, and then shows a dialog that can cancel
	 * it; the context goes as a UserContext built from educationalContext.
	 */
	private void getClassDisciplineFileList(String codTurmaDisc) {
		final UserContext userContext = new UserContext(educationalContext);

		final AsyncTask<?, ?, ?> service = getClassDisciplineFileListTask(credentials, userContext, codTurmaDisc);
		
		((ActivityBase) getActivity()).showProgressDialog(
				getString(R.string.app_name),
				getString(R.string.wait),
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(
							DialogInterface dialog) {
						service.cancel(true);
					}
				});
	}

	private AsyncTask<?, ?, ?> getClassDisciplineFileListTask(
			UserCredentials credentials, UserContext userContext, String codTurmaDisc) {
		return new GetClassDisciplineFileListTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task,
					TaskResponse taskResponse) {
				try {
					
					finishFragment();
					
					// A null transfer object shows an error; with no listener the result is
					// dropped; an empty list shows a toast instead of reaching the listener.
					if (taskResponse.getTo() == null) {
						showGetClassDisciplineFileListTaskError();
					}
					else {
						if(listener != null){

							ClassDisciplineFileListResponse fileListResponse = (ClassDisciplineFileListResponse) taskResponse.getTo();

							if (fileListResponse.getFileList() != null && fileListResponse.getFileList().size() > 0) {
								listener.onGetDisciplineFiles(fileListResponse.getFileList());
							}else{
								showGetClassDisciplineFileListError();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(credentials.toString(), userContext.toString(), codTurmaDisc);
	}

	private void showGetClassDisciplineFileListTaskError() {
		Toast.makeText(getActivity(), "Sem arquivos no momento.", Toast.LENGTH_LONG).show();
	}

	private void showGetClassDisciplineFileListError() {
		Toast.makeText(getActivity(), "Nenhum arquivo disponível.", Toast.LENGTH_LONG).show();
	}

	private void showGetClassDisciplineEmptyListError() {
		Toast.makeText(getActivity(), "Sem Materiais no momento.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the tapped discipline's class discipline code as the file-list key.
		GetClassDisciplinesResponse.Discipline discipline = (GetClassDisciplinesResponse.Discipline) parent.getItemAtPosition(position);
		getClassDisciplineFileList(discipline.getClassDisciplineCode());
	}

	@Override
	public boolean canBack(){
		return false;
	}
	
	/**
	 * A context change only drops the cache; the shown list stays until the next onStart or
	 * refresh fetches for the new context.
	 */
	@Override
	public void update(Observable arg0, Object obj) {
		disciplineResponse = null;
	}
}
