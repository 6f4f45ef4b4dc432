/*
 * Base fragment for screens that edit a model. Subclasses supply the hooks that bind views, copy
 * model data into fields, copy field edits back into an editable copy, detect changes, save and
 * revert. The base class calls these hooks in a fixed order at start and pause, on save, and when
 * the user tries to leave.
 */
package com.norlenix.moveoutseattle.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;

public abstract class AEditableViewOfModel extends Fragment {

    protected abstract void init(View view);

    protected abstract void updateFields();

    protected abstract void updateEditableObject();

    protected abstract boolean hasChanges();

    protected abstract void onWillSaveChanges(Api.CompletionVoidHandler onFinish);

    protected abstract void resetModel();

    /**
     * Keeping the instance alive across configuration changes lets the subclass's editable model
     * survive rotation.
     */
    protected AEditableViewOfModel() {
        setRetainInstance(true);
    }

    /**
     * init runs on every start, before updateFields, so view references are in place before fields
     * are filled.
     */
    @Override
    public void onStart() {
        super.onStart();
        init(getView());
        updateFields();
    }

    /**
     * Edits are copied into the editable object on pause so they are not lost while the screen is
     * hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateEditableObject();
    }

    /**
     * Returns true when a save was started, in which case the subclass must call onFinish. Returns
     * false when nothing changed; onFinish.onSuccess then runs at once.
     */
    protected boolean saveChanges(final Api.CompletionVoidHandler onFinish){
        updateEditableObject();
        if(hasChanges()){
            onWillSaveChanges(onFinish);
            return true;
        }
        else{
            if(onFinish != null){
                onFinish.onSuccess();
            }
            return false;
        }
    }

    /**
     * With no changes, the caller is told to proceed with true. Otherwise a yes/no dialog runs,
     * and a yes discards edits through resetModel and refreshes the fields before the choice is
     * passed on.
     */
    protected void onLeave(final DialogYesNo.DismissDialogHandler onDismiss) {
        updateEditableObject();
        if (hasChanges()) {
            DialogYesNo dialog = new DialogYesNo();

            dialog.init(getString(R.string.leave_editing),
                    getString(R.string.info_exit_no_save),
                    new DialogYesNo.DismissDialogHandler() {
                        @Override
                        public void onDismiss(Boolean okSelected) {
                            if (okSelected) {
                                resetModel();
                                updateFields();
                            }
                            onDismiss.onDismiss(okSelected);
                        }
                    }
            );
            MainActivity.getInstance().showDialogFragment(dialog);
        } else {
            onDismiss.onDismiss(true);
        }
    }


}
