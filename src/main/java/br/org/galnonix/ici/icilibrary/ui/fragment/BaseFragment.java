/*
 * Abstract base for fragments that fixes a lifecycle order for subclasses and gathers shared
 * helpers. onCreate caches the host BaseActivity and, on recreation, restores BACK_TO and
 * indexTab; onActivityCreated wires the toolbar, then calls getLayoutField, setLayoutView and
 * setViewEvent in that order; onStart calls loadData. onStop stops the lazily created task service
 * and dismisses the last dialog, and onPause detaches every recorded text watcher. Camera and
 * gallery image picks are launched here, and their results go to a SystemTask queued on the task
 * service.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.task.SystemTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class  BaseFragment extends Fragment implements View.OnClickListener, TaskHandler, BaseFragmentMenuTab {

    /**
     * Request codes matched in onActivityResult to tell camera captures from gallery picks.
     */
    public static final int REQUEST_PHOTO_FROM_CAMERA = 1;
    public static final int REQUEST_PHOTO_FROM_GALLERY = 2;

    /**
     * Created on the first getTaskService call, then stopped and cleared in onStop, so each start
     * gets a new one.
     */
    private GeneralTaskService baseTaskService;
    protected ViewGroup actionBar;
    /**
     * Set in onCreate; most helpers dereference it, so they need onCreate to have run.
     */
    public BaseActivity activity;
    public BaseFragmentMenu tabManager = null;
    /**
     * Last dialog built by a getDialog method; onStop dismisses it if it is showing.
     */
    protected AlertDialog fragmentDialog;
    /**
     * Saved in onSaveInstanceState and read back in getFragmentArgs.
     */
    public int indexTab;

    protected String BACK_TO = "";

    /**
     * Pairs of {EditText, TextWatcher} recorded by addTextWatcher so that onPause can detach them.
     */
    private List<Object[]> textListeners;

    public abstract String getTAG();

    protected abstract void setFragmentArguments(Bundle args);

    protected abstract void getLayoutField(View rootView);

    protected abstract void loadData();

    protected abstract void setViewEvent(View rootView, Bundle savedInstanceState);

    protected abstract void setLayoutView(View rootView, Bundle savedInstanceState);

    /**
     * Writes the current BACK_TO into the given bundle; setArguments always passes a new non-null
     * one.
     */
    private void setFragmentArgumentsBase(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }

        args.putString("BACK_TO", BACK_TO);
    }

    /**
     * Returns null when no child fragment is in that container; the cast throws if the fragment
     * there is not a BaseFragment.
     */
    public BaseFragment getChildFragmentAtual(int id) {
        return (BaseFragment) getChildFragmentManager().findFragmentById(id);
    }

    public void popChildFragment() {
        getChildFragmentManager().popBackStack();
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every child entry; immediate runs the pops
     * before returning instead of scheduling them.
     */
    public void popAllChildFragment(boolean immediate) {
        if (immediate)
            getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        else
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Committed without addToBackStack, so Back does not return to the replaced fragment; the tag
     * comes from the subclass's getTAG.
     */
    public void replaceChildFragmentNoStack(int layoutRes, BaseFragment fragment) {
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.replace(layoutRes, fragment, fragment.getTAG()).commit();
    }

    /**
     * Uses the fragment's current Fragment tag, which is null if it was never added with one.
     */
    public void replaceChildFragmentNoStack(int layoutRes, Fragment fragment) {
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.replace(layoutRes, fragment, fragment.getTag()).commit();
    }

    /**
     * Base values go in first, so the subclass's setFragmentArguments can overwrite BACK_TO.
     */
    protected void setArguments() {
        Bundle args = new Bundle();
        setFragmentArgumentsBase(args);
        setFragmentArguments(args);
        super.setArguments(args);
    }

    public void setTitle(int titleRes) {
        setTitle(getString(titleRes));
    }

    /**
     * Does nothing until setActionBar has found a toolbar, or when the toolbar has no menu_title
     * view.
     */
    public void setTitle(String titulo) {
        if (actionBar != null) {
            TextView txtMenuTitle = actionBar.findViewById(R.id.menu_title);
            if (txtMenuTitle != null)
                txtMenuTitle.setText(titulo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns Fragment's default view; onActivityCreated passes getView() to setActionBar,
        // which dereferences it, so a subclass must supply a view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fields are looked up first, so that setLayoutView can fill them before setViewEvent
        // attaches listeners.
        View rootView = getView();
        setActionBar(rootView);
        getLayoutField(rootView);
        setLayoutView(rootView, savedInstanceState);
        setViewEvent(rootView, savedInstanceState);
    }

    /**
     * The forward and back buttons route to this fragment's onClick, and the extra bar is always
     * hidden.
     */
    protected void setActionBar(View rootView) {
        actionBar = rootView.findViewById(R.id.toolbar);
        if (actionBar != null) {
            View btnAvancar = actionBar.findViewById(R.id.menu_avancar);
            if (btnAvancar != null)
                btnAvancar.setOnClickListener(this);

            View viewExtraBar = actionBar.findViewById(R.id.extra_bar);
            if (viewExtraBar != null) {
                viewExtraBar.setVisibility(View.GONE);
            }

            View btnVoltar = actionBar.findViewById(R.id.menu_voltar);
            if (btnVoltar != null) {
                btnVoltar.setOnClickListener(this);

                // For a fragment other than the activity's mainStack, when the activity back stack
                // holds exactly two entries, the back icon is swapped for the menu icon.
                if (!this.getTAG().equals(activity.mainStack)) {
                    if (activity.getSupportFragmentManager().getBackStackEntryCount() == 2) {
                        ((ImageView) actionBar.findViewById(R.id.icone_voltar)).setImageResource(R.drawable.icn_menu);
                    }

                    btnVoltar.setVisibility(View.VISIBLE);
                } else {
                    btnVoltar.setVisibility(View.INVISIBLE);
                }
                btnVoltar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * menu_avancar clicks also arrive here but are not handled by this method.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_voltar) {
            hideKeyboard(null);
            onBackPressed();
        }
    }

    /**
     * Does nothing when no app handles ACTION_IMAGE_CAPTURE; provider must be the authority of a
     * FileProvider that covers targetFile. The camera app gets read and write access to the URI,
     * which onActivityResult revokes, and any exception is printed and swallowed.
     */
    protected void addPhotoFromCamera(File targetFile, String provider) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ComponentName componentName = cameraIntent.resolveActivity(activity.getPackageManager());
            if (componentName != null) {
                Uri photoURI = FileProvider.getUriForFile(activity,provider,targetFile);
                activity.grantUriPermission(componentName.getPackageName(),photoURI,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, "1048576");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, REQUEST_PHOTO_FROM_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a single image through a chooser; the result comes back with
     * REQUEST_PHOTO_FROM_GALLERY.
     */
    protected void addPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        startActivityForResult(Intent.createChooser(intent, "Selecionar image"), REQUEST_PHOTO_FROM_GALLERY);
    }

    /**
     * An extra overload, not Fragment's callback: the caller passes the picked URI and the
     * targetUri used for capture. For the camera, the grant is revoked whatever the result, and on
     * success the task gets targetUri with no source data; for the gallery, the picked URI is the
     * source. Other codes go to Fragment.onActivityResult with a null Intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Uri data, Uri targetUri, TaskHandler taskHandler) {
        switch (requestCode) {
            case REQUEST_PHOTO_FROM_CAMERA: {
				activity.revokeUriPermission(targetUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (resultCode == Activity.RESULT_OK) {
                    getTaskService().addTask(new SystemTask(null, targetUri,false,true, taskHandler));
                }
                break;
            }
            case REQUEST_PHOTO_FROM_GALLERY: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        getTaskService().addTask(new SystemTask(data, targetUri,false,true, taskHandler));
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, null);
            }
        }
    }

    /**
     * Empty TaskHandler callbacks; subclasses that queue tasks override them to receive progress
     * and results.
     */
    @Override
    public void publishProgress(Object progress, AbstractTask task) {
    }

    @Override
    public synchronized void postExecuteTask(Object result, int idTask) {
    }

    /**
     * Posted through runOnUiThread, so it can be called from a task thread.
     */
    public void showLongToast(final int resource) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, resource, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showLongToast(final String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Pops this fragment's own manager when it has entries; otherwise the activity handles it
     * through onBackPressedFragment.
     */
    public void onBackPressed() {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            activity.onBackPressedFragment();
        }
    }

    /**
     * The host must be a BaseActivity or the cast throws; saved state is read only on recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        if (savedInstanceState != null) {
            getFragmentArgs(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("indexTab", indexTab);
    }

    /**
     * Returns the arguments, which may be null; a missing BACK_TO becomes "", and indexTab is read
     * only from saved state.
     */
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            this.BACK_TO = args.getString("BACK_TO", "");
        }

        if (savedInstanceState != null) {
            indexTab = savedInstanceState.getInt("indexTab");
        }

        return args;
    }

    /**
     * Needs arguments to be set already, for example by setArguments, because getArguments is
     * dereferenced.
     */
    public void setBackTo(String backTo) {
        this.BACK_TO = backTo;

        Bundle args = getArguments();
        args.putString("BACK_TO", BACK_TO);
    }

    public String getBackTo() {
        return BACK_TO;
    }

    public GeneralTaskService getTaskService() {
        if (baseTaskService == null) {
            baseTaskService = new GeneralTaskService(activity);
        }

        return baseTaskService;
    }

    /**
     * Item 0 is camera and item 1 is gallery; the listener receives that index as which.
     */
    public AlertDialog getDialogImageCapture(final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Selecionar imagem:");

        alertDialog.setCancelable(true);
        alertDialog.setItems(new CharSequence[]{getString(R.string.alert_camera), getString(R.string.alert_gallery)}, listener);

        fragmentDialog = alertDialog.create();
        return fragmentDialog;
    }

    /**
     * Resource ids of 0 or less skip that part of the dialog. Both buttons share one listener,
     * which tells them apart by which (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public AlertDialog getDialog(int title, int message, int okText, int noText, boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Passing true makes the dialog cancelable.
        alertDialog.setCancelable(cancelable);
        if (title > 0) {
            alertDialog.setTitle(title);
        }
        if (message > 0) {
            alertDialog.setMessage(message);
        }
        if (okText > 0) {
            alertDialog.setPositiveButton(okText, listener);
        }
        if (noText > 0) {
            alertDialog.setNegativeButton(noText, listener);
        }
        fragmentDialog = alertDialog.create();
        return fragmentDialog;
    }

    /**
     * Each part is added only if Util.temValor accepts its string; both buttons share the
     * listener.
     */
    public AlertDialog getDialog(String title, String message, String okText, String noText, boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // The message is parsed as HTML.
        alertDialog.setCancelable(cancelable);
        if (Util.temValor(title)) {
            alertDialog.setTitle(title);
        }
        if (Util.temValor(message)) {
            alertDialog.setMessage(Html.fromHtml(message));
        }
        if (Util.temValor(okText)) {
            alertDialog.setPositiveButton(okText, listener);
        }
        if (Util.temValor(noText)) {
            alertDialog.setNegativeButton(noText, listener);
        }
        fragmentDialog = alertDialog.create();
        return fragmentDialog;
    }

    /**
     * Stopping and nulling the service lets getTaskService build a new one after a restart; the
     * dialog reference is dropped even when it is not showing.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (baseTaskService != null) {
            baseTaskService.stop();
            baseTaskService = null;
        }

        if (fragmentDialog != null && fragmentDialog.isShowing()) {
            fragmentDialog.dismiss();
        }

        fragmentDialog = null;
    }

    /**
     * With null, falls back to the focused view; if nothing has focus, the keyboard is left as it
     * is.
     */
    public void hideKeyboard(View view) {
        if (view == null) {
            view = activity.getCurrentFocus();
        }

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Toggles the keyboard, so calling it while the keyboard is shown can hide it; view must not
     * be null.
     */
    public void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void setTabManager(BaseFragmentMenu tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public BaseFragmentMenu getTabManager() {
        return tabManager;
    }

    /**
     * Each call adds an entry, duplicates included, and attaches the watcher at once.
     */
    public void addTextWatcher(EditText editText, TextWatcher textWatcher) {
        if (textListeners == null) {
            textListeners = new ArrayList<>();
        }

        Object[] objects = {editText, textWatcher};
        textListeners.add(objects);

        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Detaches the matching watchers but keeps their entries, so onPause removes them again;
     * removing a watcher that is already gone has no effect.
     */
    public void remTextWatchers(EditText editText) {
        if (textListeners != null) {
            for (Object[] objects : textListeners) {
                if (editText.equals(objects[0])) {
                    editText.removeTextChangedListener((TextWatcher) objects[1]);
                }
            }
        }
    }

    /**
     * Entries stay in the list after they are detached.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (textListeners != null) {
            for (Object[] objects : textListeners) {
                ((EditText) objects[0]).removeTextChangedListener((TextWatcher) objects[1]);
            }
        }
    }

    /**
     * loadData runs on every start, including a return from the background, not only on first
     * creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadData();
    }
}
