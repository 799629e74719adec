/*
 * Backs a report-a-problem form: email, support ticket ID and description live in observable
 * fields that the TextWatchers fill as the user types, and each check method writes a matching
 * error field that the Companion binding helpers can push to a TextInputEditText. Nothing is
 * validated while typing; sendProblemReport runs the checks, stores the email as the last one
 * used, sends the report through ReportProblemCalls and raises callLoading until the callback
 * arrives. On success a thank-you message is shown whose close action runs the cancel action, if
 * any, and pops the fragment back stack.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.ReportProblemCalls;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.TWXAlerter;
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel;
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TWXReportAProblemViewModel extends TWXBaseFragmentViewModel<Fragment> {
    public static final TWXReportAProblemViewModel.Companion Companion = new TWXReportAProblemViewModel.Companion();
    private final ObservableField<String> callError;
    private final ObservableBoolean callLoading;
    private final ObservableField<String> description;
    private final ObservableField<String> descriptionError;
    private final ObservableField<String> email;
    private final ObservableField<String> emailError;
    /**
     * Starts true and is set true again on each report attempt, and nothing here sets it false, so
     * each check method sets its error for any invalid value, whatever its length.
     */
    private boolean isReportPressed;
    private final ObservableField<String> supportId;
    private final ObservableField<String> supportIdError;

    /**
     * The three strings prefill the form and may be null, which the check methods treat as
     * invalid; a null activity or fragment switcher throws NullPointerException before any field
     * is set.
     */
    public TWXReportAProblemViewModel(TWXProject project, Activity activity, String email, String supportId, String description, TWXFragmentSwitcher fragmentSwitcher) {
        super(project, Objects.requireNonNull(activity), Objects.requireNonNull(fragmentSwitcher));
        this.email = new ObservableField();
        this.emailError = new ObservableField();
        this.supportId = new ObservableField();
        this.supportIdError = new ObservableField();
        this.description = new ObservableField();
        this.descriptionError = new ObservableField();
        this.callError = new ObservableField();
        this.callLoading = new ObservableBoolean(false);
        this.isReportPressed = true;
        this.email.set(email);
        this.supportId.set(supportId);
        this.description.set(description);
    }

    /**
     * Valid only for a non-null description of four or more characters: "abc" fails and "abcd"
     * passes; an empty string is non-null, reaches the length test and fails with the same message
     * as null.
     */
    private final boolean checkDescriptionInput() {
        String input = (String) this.description.get();
        boolean valid;
        if (input == null) {
            this.descriptionError.set(this.getString(R.string.report_a_problem_error_description_empty));
            valid = false;
        } else {
            if (input.length() >= 4) {
                valid = true;
            } else {
                valid = false;
            }

            // The else branch clears the error, so a message left from an earlier failed attempt
            // disappears once the text becomes valid.
            if ((this.isReportPressed || input.length() > 1) && !valid) {
                this.descriptionError.set(this.getString(R.string.report_a_problem_error_description_empty));
            } else {
                this.descriptionError.set(null);
            }
        }

        return valid;
    }

    private final boolean checkEmailInput() {
        String input = (String) this.email.get();
        if (input == null) {
            this.emailError.set(this.getString(R.string.report_a_problem_error_email_address_invalid));
            return false;
        }

        boolean valid = Patterns.EMAIL_ADDRESS.matcher(input).matches();
        if ((this.isReportPressed || input.length() > 1) && !valid) {
            this.emailError.set(this.getString(R.string.report_a_problem_error_email_address_invalid));
            return valid;
        } else {
            this.emailError.set(null);
            return valid;
        }
    }

    /**
     * Null sets the ticket ID error and returns false without running the length or digit tests.
     */
    private final boolean checkTickIdLayout() {
        String input = (String) this.supportId.get();
        if (input == null) {
            this.supportIdError.set(this.getString(R.string.report_a_problem_support_ticket_id));
            return false;
        }

        // A ticket ID needs at least four characters, all of them digits.
        boolean valid;
        if (input.length() >= 4) {
            valid = true;
        } else {
            valid = false;
        }

        if (valid) {
            int index = 0;

            // Stops at the first non-digit: for "12a4" the length test passes, index 2 holds 'a',
            // valid becomes false and the loop breaks; for "123" the loop never runs because the
            // length test already failed.
            while (index < input.length()) {
                char character = input.charAt(index);
                boolean isDigit;
                // 48 to 57 are the character codes of '0' through '9', so only ASCII digits count
                // and other Unicode digits are rejected.
                if (character >= 48 && character <= 57) {
                    isDigit = true;
                } else {
                    isDigit = false;
                }

                valid = isDigit;
                if (!isDigit) {
                    break;
                }

                ++index;
            }
        }

        if ((this.isReportPressed || input.length() > 1) && !valid) {
            this.supportIdError.set(this.getString(R.string.report_a_problem_support_ticket_id));
        } else {
            this.supportIdError.set(null);
        }

        return valid;
    }

    public static final void setError(TextInputEditText textInputEditText, String errorText) {
        Companion.setError(textInputEditText, errorText);
    }

    public static final void setInputListener(TextInputEditText textInputEditText, TextWatcher listener) {
        Companion.setInputListener(textInputEditText, listener);
    }

    public final ObservableField<String> getCallError() {
        return this.callError;
    }

    public final ObservableBoolean getCallLoading() {
        return this.callLoading;
    }

    public final ObservableField<String> getDescription() {
        return this.description;
    }

    public final ObservableField<String> getDescriptionError() {
        return this.descriptionError;
    }

    /**
     * Returns a new watcher on each call; it only copies the current text into description and
     * does not run checkDescriptionInput, so descriptionError keeps its last value until the next
     * report attempt.
     */
    public final TextWatcher getDescriptionListener() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TWXReportAProblemViewModel.this.getDescription().set(s.toString());
            }
        };
    }

    public final ObservableField<String> getEmail() {
        return this.email;
    }

    public final ObservableField<String> getEmailError() {
        return this.emailError;
    }

    /**
     * Same pattern for email: the text is copied on each change and emailError is only recomputed
     * by sendProblemReport.
     */
    public final TextWatcher getEmailListener() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TWXReportAProblemViewModel.this.getEmail().set(s.toString());
            }
        };
    }

    public final ObservableField<String> getSupportId() {
        return this.supportId;
    }

    public final ObservableField<String> getSupportIdError() {
        return this.supportIdError;
    }

    public final TextWatcher getSupportIdListener() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TWXReportAProblemViewModel.this.getSupportId().set(s.toString());
            }
        };
    }

    public final void sendProblemReport() {
        // Set before the checks because each reads it when choosing whether to show an error; the
        // ticket ID is checked only when isReviewer() returns true, otherwise its value is sent as
        // it stands, possibly null.
        this.isReportPressed = true;
        // Non-short-circuit & runs every check so that all field errors are shown.
        if (this.isReviewer() ? this.checkEmailInput() & this.checkTickIdLayout() & this.checkDescriptionInput()
                : this.checkEmailInput() & this.checkDescriptionInput()) {

            TWXLogger.INSTANCE.info("Reporting a problem: " + this.email.get());
            TWXPreferences preferences = TWXPreferences.INSTANCE;
            Object lastEmail = this.email.get();
            // Passes whenever this line is reached, because checkEmailInput returns true only for
            // a non-null email.
            Objects.requireNonNull(lastEmail);
            // The email is saved before the request is sent, so it is kept even if the call fails.
            preferences.setLastReportAProblemEmail((String) lastEmail, this.getActivity());
            // This is cleared in onResponse and onFailure.
            this.callLoading.set(true);
            ReportProblemCalls.INSTANCE.reportAProblem(this.getActivity(), (TWXProject) this.getProject().get(), (String) this.supportId.get(), (String) this.description.get(), (String) this.email.get(), new TWXRetroCallback<Void>() {
                @Override
                public void onFailure(Throwable t) {
                    // The throwable's message, which may be null, becomes the call error; loading
                    // is cleared before the superclass handler runs.
                    TWXReportAProblemViewModel.this.getCallError().set(t.getMessage());
                    TWXReportAProblemViewModel.this.getCallLoading().set(false);
                    super.onFailure(t);
                }

                @Override
                public void onResponse(int statusCode, Void body) {
                    TWXReportAProblemViewModel.this.getCallLoading().set(false);
                    TWXAlerter.INSTANCE.showMessage(null, TWXReportAProblemViewModel.this.getString(R.string.report_a_problem_thanks), TWXReportAProblemViewModel.this.getString(R.string.close_button), TWXReportAProblemViewModel.this.getActivity(), (new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            // The cancel action is optional; the back stack is popped either way,
                            // so closing the message always leaves this screen.
                            Function0 cancel = TWXReportAProblemViewModel.this.getOnCancelAction();
                            if (cancel != null) {
                                cancel.invoke();
                            }

                            TWXReportAProblemViewModel.this.getFragmentSwitcher().popBackStack();
                            return Unit.INSTANCE;
                        }
                    }));
                    super.onResponse(statusCode, body);
                }
            });
        }
    }

    /**
     * Static binding helpers reached through the outer class's static methods; setInputListener
     * adds a watcher without removing earlier ones, so binding the same field twice makes each
     * change reach two watchers.
     */
    public static final class Companion {
        private Companion() {
        }

        public final void setError(TextInputEditText editText, String errorText) {
            // Passing null as the text clears the field's error, matching the error fields being
            // set to null when a value becomes valid.
            editText.setError(errorText);
        }

        public final void setInputListener(TextInputEditText editText, TextWatcher listener) {
            editText.addTextChangedListener(listener);
        }
    }
}
