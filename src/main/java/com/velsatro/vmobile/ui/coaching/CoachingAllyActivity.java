/*
 * Screen for creating or editing one coaching ally: name, relationship, phone and email. The mode
 * depends on whether the intent carries a "coaching_ally" JSON extra. When it does, that ally is
 * parsed in onCreate, copied into the fields in onStart and can be deleted. Save checks the
 * fields, builds or updates an AlliesItems and sends it with SetAllyTask. Delete asks for
 * confirmation and sends the ally id with DeleteAllyTask. Both tasks receive the credentials and
 * educational context read from the intent, and on success both return INTENT_RESULT_ALLY_SAVE and
 * close. Cancel and the back key return INTENT_RESULT_ALLY_CANCEL.
 */
package com.velsatro.vmobile.ui.coaching;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.DeleteAllyTask;
import com.velsatro.vmobile.api.task.coaching.SetAllyTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.AlliesItems;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.widget.CustomEditText;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.masks.BrPhoneNumberFormatter.BrPhoneNumberFormatter;

import java.lang.ref.WeakReference;

public class CoachingAllyActivity extends ActivityBase {


    /**
     * Result codes for the starting activity. The save code is also returned after a successful
     * delete, so the caller only needs to know whether something changed.
     */
    public final static int INTENT_RESULT_ALLY_SAVE = 2000;
    public final static int INTENT_RESULT_ALLY_CANCEL = 2001;

    private CustomTextView titleTextView;

    private CustomEditText allyNameEditText;
    private CustomEditText allyLinkEditText;
    private CustomEditText allyPhoneEditText;

    private CustomEditText allyEmailEditText;

    private Button saveButton;
    private Button cancelButton;
    private Button deleteButton;

    /**
     * Fixed in onCreate. It selects the title text, whether delete is shown, and whether save
     * creates an ally or edits selectedAlly.
     */
    private boolean isNew;
    private AlliesItems selectedAlly;
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionBar();

        // Both values arrive as JSON strings in the intent under the keys used here, and are later
        // sent back to the tasks through toString.
        this.credentials = UserCredentials.createByJson(getIntent().getStringExtra("user_credential"),
                UserCredentials.class);
        this.educationalContext = ContextResponse.EducationalContext.createByJson(
                getIntent().getStringExtra("edicational_context"), ContextResponse.EducationalContext.class);

        // Seta layout
        setContentView(R.layout.coaching_ally);

        this.isNew = getIntent().getStringExtra("coaching_ally") == null;

        // Obtem os views necessários
        this.allyNameEditText = (CustomEditText)findViewById(R.id.coaching_ally_name);
        this.allyLinkEditText = (CustomEditText)findViewById(R.id.coaching_ally_link);
        this.allyPhoneEditText = (CustomEditText)findViewById(R.id.coaching_ally_phone);

        // The formatter holds only a weak reference to the phone field and, as its text watcher,
        // formats the number while it is typed.
        BrPhoneNumberFormatter phoneFormatter = new BrPhoneNumberFormatter(new WeakReference<>(this.allyPhoneEditText));
        this.allyPhoneEditText.addTextChangedListener(phoneFormatter);

        this.allyEmailEditText = (CustomEditText)findViewById(R.id.coaching_ally_email);

        this.titleTextView = (CustomTextView)findViewById(R.id.coaching_ally_title);
        this.titleTextView.setText(this.isNew ? "Novo" : "");

        this.saveButton = (Button)findViewById(R.id.ally_btn_save);
        this.deleteButton = (Button) findViewById(R.id.ally_button_delete);

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validateFields()) {

                    final AlliesItems ally;
                    // In edit mode the parsed ally is changed in place, so fields this screen does
                    // not show, such as its id, go to the server unchanged. A new ally starts
                    // empty apart from the four fields.
                    if (!CoachingAllyActivity.this.isNew) {
                        ally = CoachingAllyActivity.this.selectedAlly;
                        ally.setNameAllie(allyNameEditText.getText().toString());
                        ally.setFamilyLink(allyLinkEditText.getText().toString());
                        ally.setPhone(allyPhoneEditText.getText().toString());
                        ally.setEmail(allyEmailEditText.getText().toString());

                    } else {
                        ally = new AlliesItems();
                        ally.setNameAllie(allyNameEditText.getText().toString());
                        ally.setFamilyLink(allyLinkEditText.getText().toString());
                        ally.setPhone(allyPhoneEditText.getText().toString());
                        ally.setEmail(allyEmailEditText.getText().toString());
                    }

                    final SetAllyTask service = new SetAllyTask(new TaskResult() {


                        @Override
                        public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                            // The dialog is hidden first. If the response has no transfer object,
                            // nothing further is shown and the screen stays open. Any exception
                            // while handling the result is only printed.
                            try {
                                hideProgressDialog();

                                if (taskResponse.getTo() != null) {
                                    CoachingResponse response = (CoachingResponse) taskResponse.getTo();
                                    if (response.getSuccess())
                                    {
                                        Intent intent = getIntent();
                                        setResult(INTENT_RESULT_ALLY_SAVE, intent);
                                        finish();
                                    } else {
                                        showInformation(getString(R.string.app_name), response.getError(), getString(R.string.ok), null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });

                    // The task receives three strings in this order: credentials, educational
                    // context and the ally serialized by toString.
                    service.execute(new String[]{
                            CoachingAllyActivity.this.credentials.toString(),
                            CoachingAllyActivity.this.educationalContext.toString(),
                            ally.toString()});

                    // Cancelling the progress dialog cancels the running task as well.
                    showProgressDialog(getString(R.string.app_name), getString(R.string.wait),
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    service.cancel(true);
                                }
                            });
                }

            }
        });

        // selectedAlly is set here in onCreate, before onStart reads it. Delete is hidden for a
        // new ally, so the delete handler only runs with selectedAlly present.
        if (!this.isNew) {
            this.selectedAlly = AlliesItems.createByJson(getIntent().getStringExtra("coaching_ally"),
                    AlliesItems.class);
        } else {
            this.deleteButton.setVisibility(View.GONE);
        }

        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmation(getString(R.string.app_name),
                        String.format("Confirma a exclusão do aliado \"%s\" ? ", CoachingAllyActivity.this.selectedAlly.getNameAllie()),
                        getString(R.string.ok), new Runnable() {
                    @Override
                    public void run() {
                        final DeleteAllyTask service = new DeleteAllyTask(new TaskResult() {
                            @Override
                            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                                try {
                                    hideProgressDialog();

                                    if (taskResponse.getTo() != null) {
                                        CoachingResponse response = (CoachingResponse) taskResponse.getTo();
                                        if (response.getSuccess()) {
                                            Intent intent = getIntent();
                                            setResult(INTENT_RESULT_ALLY_SAVE, intent);
                                            finish();
                                        } else {
                                            showInformation(getString(R.string.app_name), response.getError(),
                                                    getString(R.string.ok), null);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Deletion sends only the ally id, after the same credentials and context
                        // strings used by save.
                        service.execute(new String[]{
                                CoachingAllyActivity.this.credentials.toString(),
                                CoachingAllyActivity.this.educationalContext.toString(),
                                selectedAlly.getAllieId()
                        });

                        showProgressDialog(getString(R.string.app_name), getString(R.string.wait),
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        service.cancel(true);
                                    }
                                });

                    }
                }, getString(R.string.cancel), null);
            }
        });

        // Cancel button
        this.cancelButton  = (Button)findViewById(R.id.coaching_ally_btn_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity's own starting intent is returned with the result code, so the
                // caller gets no extra data.
                Intent intent = getIntent();
                setResult(INTENT_RESULT_ALLY_CANCEL, intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, so the caller
        // receives the cancel code.
        Intent intent = getIntent();
        setResult(INTENT_RESULT_ALLY_CANCEL, intent);
        super.onBackPressed();;
    }


    /**
     * Runs on every start, including a return from the background. In edit mode the fields are
     * then reset to the values held in selectedAlly.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (!this.isNew) {
            this.allyNameEditText.setText(this.selectedAlly.getNameAllie());
            this.allyLinkEditText.setText(this.selectedAlly.getFamilyLink());
            this.allyEmailEditText.setText(selectedAlly.getEmail());
            this.allyPhoneEditText.setText(selectedAlly.getPhone());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends spaces until the text reaches the given length. For example, "12" with length 5
     * gives "12   ". Text already as long as length or longer is returned unchanged.
     */
    protected String padNumber(String number, int length) {
        String paddedValue = new String(number);
        for(int i = 0; i < length - number.length(); i++) {
            paddedValue += " ";
        }

        return paddedValue;
    }

    /**
     * Checks name, relationship, phone and email in that order and stops at the first one that is
     * empty after trimming. It sets an error on that field and clears the errors on the fields
     * that passed before it, leaving later fields untouched. For example, a filled name with a
     * relationship of "  " clears the name error, marks the relationship as "Campo Parentesco deve
     * ser informado." and returns false.
     */
    private Boolean validateFields() {
        Boolean valid;
        String msg = "Campo %s deve ser informado.";

        if (this.allyNameEditText.getText().toString().trim().isEmpty()) {
            this.allyNameEditText.setError(String.format(msg, "Nome"));
            valid = false;
        } else {
            this.allyNameEditText.setError(null);

            if (this.allyLinkEditText.getText().toString().trim().isEmpty()) {
                this.allyLinkEditText.setError(String.format(msg, "Parentesco"));
                valid = false;
            } else {
                this.allyLinkEditText.setError(null);
                if (this.allyPhoneEditText.getText().toString().trim().isEmpty()) {
                    this.allyPhoneEditText.setError(String.format(msg, "Telefone"));
                    valid = false;
                } else {
                    this.allyPhoneEditText.setError(null);
                    if (this.allyEmailEditText.getText().toString().trim().isEmpty()) {
                        this.allyEmailEditText.setError(String.format(msg, "Email"));
                        valid = false;
                    } else {
                        this.allyEmailEditText.setError(null);
                        valid = true;
                    }
                }
            }

        }




        return valid;
    }
}
