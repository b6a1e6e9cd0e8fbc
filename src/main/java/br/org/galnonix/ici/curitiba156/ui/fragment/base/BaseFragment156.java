/*
 * Shared base for the app's fragments. It wires the toolbar's back and forward buttons, builds the
 * bottom bar from a menu resource, and routes bottom-bar taps to tabs of the menu fragment. The
 * helpers are static and take the fragment as a parameter, so a fragment on a different base
 * class, such as the map base, can reuse the same bar and click logic. onClick tries the shared
 * handler first and falls back to the parent's. onActivityResult turns results for request codes 1
 * and 2 into SystemTask jobs.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.activity.MainActivity;
import br.org.galnonix.ici.icilibrary.controller.task.SystemTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentMenu;

import java.io.File;

public abstract class BaseFragment156 extends BaseFragment {

    /**
     * The menu is inflated into a detached MenuBuilder only to read its titles and icons. Each
     * item id must match a LinearLayout inside the bottombar that holds R.id.titulo and
     * R.id.icone, and items with no matching view are skipped. The item whose id equals id is
     * marked selected. If there is no bottombar, nothing happens.
     */
    protected static void inflateBottomBarMenu(BaseFragment fragment, final View fragmentView, final int menuId, int id) {
        LinearLayout bottombar = (LinearLayout) fragmentView.findViewById(R.id.bottombar);
        if (bottombar != null) {
            Menu menu = new MenuBuilder(Constants.activity);
            MenuInflater inflater = fragment.activity.getMenuInflater();
            inflater.inflate(menuId, menu);

            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                LinearLayout menuItem = (LinearLayout) bottombar.findViewById(item.getItemId());
                if (menuItem != null) {
                    menuItem.setSelected(id == menuItem.getId());
                    TextView titulo = (TextView) menuItem.findViewById(R.id.titulo);
                    titulo.setText(item.getTitle());
                    ImageView icone = (ImageView) menuItem.findViewById(R.id.icone);
                    icone.setImageDrawable(item.getIcon());

                    menuItem.setOnClickListener(fragment);
                }
            }
        }
    }

    /**
     * Returns true for ids it handles, so the caller skips its own click handling. For a tab
     * button, if the current fragment is not a BaseFragmentMenu, the stack is first popped back to
     * the BASE_FRAGMENT_MENU tag. The tab manager then switches tab: menu_linhas and
     * menu_solicitacao go to 0, menu_destino and menu_mapa go to 1, and menu_saldo goes to 2.
     */
    protected static boolean onClickListener(BaseFragment fragment, final View v) {
        BaseFragmentMenu menu;
        switch (v.getId()) {
            case R.id.menu_linhas:
                if (!(fragment.activity.getFragmentAtual() instanceof BaseFragmentMenu)) {
                    fragment.activity.popFragmentToTag("BASE_FRAGMENT_MENU", false, true);
                }
                menu = fragment.getTabManager();
                if (menu != null) {
                    menu.setFragment(0);
                }
                return true;

            case R.id.menu_destino:
                if (!(fragment.activity.getFragmentAtual() instanceof BaseFragmentMenu)) {
                    fragment.activity.popFragmentToTag("BASE_FRAGMENT_MENU", false, true);
                }
                menu = fragment.getTabManager();
                if (menu != null) {
                    menu.setFragment(1);
                }
                return true;

            case R.id.menu_saldo:
                if (!(fragment.activity.getFragmentAtual() instanceof BaseFragmentMenu)) {
                    fragment.activity.popFragmentToTag("BASE_FRAGMENT_MENU", false, true);
                }
                menu = fragment.getTabManager();
                if (menu != null) {
                    menu.setFragment(2);
                }
                return true;

            case R.id.menu_solicitacao:
                if (!(fragment.activity.getFragmentAtual() instanceof BaseFragmentMenu)) {
                    fragment.activity.popFragmentToTag("BASE_FRAGMENT_MENU", false, true);
                }
                menu = fragment.getTabManager();
                if (menu != null) {
                    menu.setFragment(0);
                }
                return true;

            case R.id.menu_mapa:
                if (!(fragment.activity.getFragmentAtual() instanceof BaseFragmentMenu)) {
                    fragment.activity.popFragmentToTag("BASE_FRAGMENT_MENU", false, true);
                }
                menu = fragment.getTabManager();
                if (menu != null) {
                    menu.setFragment(1);
                }
                return true;

            case R.id.menu_voltar:
                fragment.hideKeyboard(null);
                fragment.onBackPressed();
                return true;
        }

        return false;
    }

    /**
     * Both the back and forward buttons report to the fragment's onClick. The back button shows on
     * any fragment whose tag differs from the activity's mainStack. In MainActivity with exactly 2
     * back-stack entries, its arrow is swapped for the menu icon. On the mainStack fragment the
     * button is INVISIBLE, so it keeps its space in the layout.
     */
    protected static void setActionBarBase(View actionBar, BaseFragment fragment) {
        if (actionBar != null) {
            View voltar = actionBar.findViewById(R.id.menu_voltar);
            voltar.setOnClickListener(fragment);

            actionBar.findViewById(R.id.menu_avancar).setOnClickListener(fragment);

            actionBar.findViewById(R.id.extra_bar).setVisibility(View.GONE);

            if (!fragment.getTAG().equals(fragment.activity.mainStack)) {
                int count = fragment.activity.getSupportFragmentManager().getBackStackEntryCount();
                if (fragment.activity instanceof MainActivity && count == 2) {
                    ImageView seta = (ImageView) actionBar.findViewById(R.id.icone_voltar);
                    seta.setImageResource(R.drawable.icn_menu);
                }

                voltar.setVisibility(View.VISIBLE);
            } else {
                voltar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void setActionBar(View rootView) {
        // If the layout has no R.id.toolbar, actionBar is null and setActionBarBase does nothing.
        actionBar = (ViewGroup) rootView.findViewById(R.id.toolbar);

        setActionBarBase(actionBar, this);
    }

    protected void setBottomBarSolicitacoes(final View fragmentView, int id) {
        inflateBottomBarMenu(this, fragmentView, R.menu.activity_bottombar_main, id);
    }

    protected void setBottomBarOnibus(final View fragmentView, int id) {
        inflateBottomBarMenu(this, fragmentView, R.menu.fragment_bottombar_onibus, id);
    }

    protected void addPhotoFromCamera(File file) {
        // Supplies this app's FileProvider authority to the parent's camera helper.
        super.addPhotoFromCamera(file, "br.org.galnonix.ici.curitiba156.fileprovider");
    }

    @Override
    public void onClick(View v) {
        // Bottom-bar and back ids are handled here first; only unhandled clicks reach the parent.
        if (!onClickListener(this, v)) {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Uri imageUri, Uri imageUri2, TaskHandler handler) {
        // For request 1, the read and write grant on imageUri2 is revoked whatever the result, and
        // a SystemTask with only imageUri2 is queued on RESULT_OK. For request 2, a task is queued
        // only on RESULT_OK with a non-null imageUri. Any other code goes to the parent's
        // three-argument overload, without the URIs or the handler.
        switch (requestCode) {
            case 1:
                activity.revokeUriPermission(imageUri2, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (resultCode == Activity.RESULT_OK) {
                    getTaskService().addTask(new SystemTask(null, imageUri2, true, true, handler));
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (imageUri != null) {
                        getTaskService().addTask(new SystemTask(imageUri, imageUri2, true, true, handler));
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, null);
                break;
        }
    }
}
