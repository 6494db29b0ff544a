/*
 * Shows a list of discipline files handed in by the caller and downloads the one the user taps. A
 * tap runs getFile, which starts a GetFileTask that shows a download dialog, passes progress into
 * it and, when done, opens the saved file with another app. A null result is reported as a
 * cancelled download.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.material.GetFileTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.DisciplineFileAdapter;
import com.velsatro.vmobile.ui.widget.CustomListView;

import java.util.List;
import java.util.Observable;

public class DisciplineFiles extends FragmentBase implements AdapterView.OnItemClickListener {
    private DisciplineFilesListener listener;
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;

    /**
     * Set directly by newInstance rather than through the arguments Bundle, so only the instance
     * built there holds the list and the listener.
     */
    private List<ClassDisciplineFileListResponse.DisciplineFile> disciplineFiles;
    private CustomListView listView;

    public static Fragment newInstance(Context context, List<ClassDisciplineFileListResponse.DisciplineFile> disciplineFiles, DisciplineFilesListener listener) {
        Bundle params = new Bundle();
        DisciplineFiles fragment = (DisciplineFiles) Fragment.instantiate(context, DisciplineFiles.class.getName(), params);
        fragment.disciplineFiles = disciplineFiles;
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discipline_files, container, false);
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();

        listView = (CustomListView) view.findViewById(R.id.discipline_files_list);
        listView.setOnItemClickListener(this);

        ((ActivityBase)getActivity()).getHandler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // The adapter is attached after DefaulOperationDelay on the activity handler, not
                // during view creation.
                listView.setAdapter(new DisciplineFileAdapter(getActivity(), disciplineFiles));
                listView.setExpanded(true);
            }
        }, DefaulOperationDelay());

        return view;
    }

    private void getFile(ClassDisciplineFileListResponse.DisciplineFile disciplineFile){
        // Builds the request context from the educational context captured in onCreateView.
        UserContext userContext = new UserContext(educationalContext);
        new GetFileTask(getActivity(), credentials, userContext, disciplineFile){
            // Inside the cancel listener, `this` is the listener, so this helper gives it a way to
            // reach the task.
            private AsyncTask<?, ?, ?> getInstance(){
                return this;
            }

            protected void onPreExecute() {
                super.onPreExecute();

                ((ActivityBase)getActivity()).showDownloadProgressDialog(
                        getString(R.string.app_name),
                        "Baixando arquivo...", new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancels the download with interruption allowed; onPostExecute
                                // then gets the result for the null branch below.
                                getInstance().cancel(true);
                            }
                        });
            }

            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                ((ActivityBase)getActivity()).updateDownloadProgressDialog(values[0]);
            }

            protected void onPostExecute(GetFileResponse response){
                ((ActivityBase)getActivity()).hideProgressDialog();
                // Treats a null response as a cancelled download.
                if (response != null) {
                    try {
                        Intent intent = ((ActivityBase) getActivity()).createFileIntent(response.getFileName());
                        // NO_HISTORY keeps the viewer activity out of the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // 899 is only the request code; no result handling is shown for it.
                        startActivityForResult(intent, 899);
                    }catch(Exception ex){
                        ((ActivityBase)getActivity()).showInformation(
                                getString(R.string.app_name),
                                "Não foi encontrado nenhum aplicativo para abrir o arquivo.\n" +
                                        "Baixe um aplicativo compatível no Google Play e tente novamente.",
                                "Ok", null);
                    }
                }else{
                    Toast.makeText(getActivity(), "Download cancelado...", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter's items being DisciplineFile objects.
        ClassDisciplineFileListResponse.DisciplineFile disciplineFile = (ClassDisciplineFileListResponse.DisciplineFile) parent.getItemAtPosition(position);
        getFile(disciplineFile);
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Declares one cancel callback that the caller supplies through newInstance.
     */
    public interface DisciplineFilesListener{
        public void onDisciplineFilesCancel();
    }
}
