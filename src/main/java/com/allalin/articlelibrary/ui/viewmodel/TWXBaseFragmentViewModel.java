package com.allalin.articlelibrary.ui.viewmodel;

import android.app.Activity;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableField;

import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of the dialog screens' view models: the project they show, the activity they run in and
 * the switcher that moves between the dialog's fragments. F is the fragment the view model serves.
 */
public abstract class TWXBaseFragmentViewModel<F> extends BaseObservable {
    /**
     * Observable so bound layouts follow the project. It is set only in the constructor.
     */
    private final ObservableField<TWXProject> project = new ObservableField<>();
    private final Activity activity;
    private final TWXFragmentSwitcher switcher;
    private Function0<Unit> onCancelAction;

    public TWXBaseFragmentViewModel(TWXProject project, Activity activity, TWXFragmentSwitcher switcher) {
        this.project.set(project);
        this.activity = activity;
        this.switcher = switcher;
    }

    public ObservableField<TWXProject> getProject() {
        return project;
    }

    public Activity getActivity() {
        return activity;
    }

    public TWXFragmentSwitcher getSwitcher() {
        return switcher;
    }

    /**
     * Returns the same switcher as getSwitcher; both names are kept for callers.
     */
    public TWXFragmentSwitcher getFragmentSwitcher() {
        return switcher;
    }

    /**
     * Formats with the activity's resources, so activity must not be null here.
     */
    public String getString(int resId, Object... args) {
        return activity.getString(resId, args);
    }

    /**
     * Reads the app-wide reader settings, not the project.
     */
    public boolean isReviewer() {
        return TWXReaderSettings.INSTANCE.isReviewerMode();
    }

    public Function0<Unit> getOnCancelAction() {
        return onCancelAction;
    }

    /**
     * Null unless set.
     */
    public void setOnCancelAction(Function0<Unit> onCancelAction) {
        this.onCancelAction = onCancelAction;
    }
}
