/*
 * Builds a vertical form at runtime from a list of DadosImportantesResponse descriptors, validates
 * it, and turns it into answer requests. loadTela picks a text field, a spinner wrapper or a
 * checkbox-group wrapper for each descriptor and pre-fills it from a HashMap read from STATE_FILE.
 * onSaveInstanceState walks the same children and writes their values back to that file. Saving
 * and reloading agree only because both use the same keys ("edittext_", "spinner_", "checkbox_"
 * plus codes) and the same tags. validation reads the same tags to find each field's descriptor
 * and fills respostas.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom.dadosimportantes;

import android.content.Context;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.Curitiba156;
import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.controller.client.request.RespostaDadosImportantesRequest;
import br.org.galnonix.ici.curitiba156.controller.client.response.DadosImportantesResponse;
import br.org.galnonix.ici.curitiba156.controller.client.response.ItemDadoImportante;
import br.org.galnonix.ici.curitiba156.model.Subdivisao;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.watcher.DataMask;
import br.org.galnonix.ici.icilibrary.ui.fragment.watcher.HoraMask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DadosImportantesView extends LinearLayout
{
    /**
     * File name, under the "main/" folder, that onSaveInstanceState writes and loadTela reads
     * back, so entered values survive a rebuild of the form.
     */
    public static final String STATE_FILE = "dadosimportantesview.state";

    public DadosImportantesView(Context context)
    {
        super(context);

        // Every constructor forces vertical orientation so the generated fields stack one below
        // the other.
        setOrientation(VERTICAL);
    }

    public DadosImportantesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setOrientation(VERTICAL);
    }

    public DadosImportantesView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
    }

    public DadosImportantesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        setOrientation(VERTICAL);
    }

    /**
     * Inflates one input field, tags it with its descriptor, restores any saved text, and sets
     * input type and length limits from Tipo before appending it to this layout.
     */
    private EditText createTextField(DadosImportantesResponse dadoImportanteBO, LayoutInflater inflater, HashMap<String, Object> state)
    {
        EditText editText = (EditText)inflater.inflate(R.layout.fragment_dadosimportantes_textinput, this, false);

        // The descriptor tag is how onSaveInstanceState and validation recognise this EditText as
        // a form field and find its Codigo, Nome and Tipo.
        editText.setTag(dadoImportanteBO);

        String key = "edittext_" + dadoImportanteBO.Codigo;
        // For example, Codigo 7 gives key "edittext_7". With no saved map or no entry for that
        // key, the field starts empty.
        String value = state != null && state.containsKey(key) ? (String)state.get(key) : "";

        editText.setText(Util.temValor(value) ? value : "");
        editText.setHint(dadoImportanteBO.Nome);

        int tamanhoMaximo = dadoImportanteBO.Tamanho;

        // Tipo is upper-cased first, so "num" matches NUMERO. A type not listed keeps whatever
        // input type the inflated layout defines, with no extra filter.
        switch(dadoImportanteBO.Tipo.toUpperCase())
        {
            case TIPO.NUMERO:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // A Tamanho of zero or less sets no length filter, so the field has no length
                // limit.
                if(tamanhoMaximo > 0) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(tamanhoMaximo)});
                break;
            case TIPO.TEXTO:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                if(tamanhoMaximo > 0) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(tamanhoMaximo)});
                break;
            case TIPO.DATA:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Date and hour fields get fixed caps of 10 and 5 characters, and the mask watcher
                // formats the digits as they are typed. Tamanho is ignored for these types.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                editText.addTextChangedListener(new DataMask(editText));
                break;
            case TIPO.HORA:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                editText.addTextChangedListener(new HoraMask(editText));
                break;
        }

        addView(editText);

        return editText;
    }

    /**
     * Builds a labelled spinner inside an inflated wrapper. The wrapper is tagged as a combobox
     * and the spinner carries the descriptor, so later walks can tell the two apart.
     */
    private LinearLayout createCombobox(DadosImportantesResponse dadoImportanteBO, LayoutInflater inflater, HashMap<String, Object> state)
    {
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_dadosimportantes_combobox, this, false);

        layout.setTag(COMPONENTE.COMBOBOX);

        ((TextView)layout.findViewById(R.id.label)).setText(dadoImportanteBO.Nome);
        ((TextView)layout.findViewById(R.id.label)).setTextSize(14);

        List<ItemDadoImportante> mListaItensCombo = dadoImportanteBO.ItemDadoImportante;

        if(mListaItensCombo == null)
        {
            mListaItensCombo = new ArrayList<>();
        }

        // Placeholder entry at the top of the list, unless already present
        if(mListaItensCombo.isEmpty() || mListaItensCombo.get(0).CodigoItem != -1)
        {
            // This inserts into the descriptor's own item list. On a second load the placeholder
            // (CodigoItem -1) is already at index 0, so the guard stops a duplicate from being
            // added.
            mListaItensCombo.add(0, new ItemDadoImportante(-1, "SELECIONE"));
        }

        SpinnerAdapterBold<ItemDadoImportante> adapterSpinner = new SpinnerAdapterBold<>(getContext(), R.layout.template_spinner_item, mListaItensCombo);

        // The spinner is first found by its layout tag "combobox", then retagged with the
        // descriptor. From then on, only the outer wrapper still carries a combobox marker.
        Spinner comboBox = (Spinner)layout.findViewWithTag("combobox");
        comboBox.setAdapter(adapterSpinner);
        comboBox.setTag(dadoImportanteBO);

        String key = "spinner_" + dadoImportanteBO.Codigo;
        // The saved position goes through Double.parseDouble of its string form, so both 2 and 2.0
        // restore as position 2. With no saved value, position 0 is used, which is the
        // placeholder.
        int selection = state != null && state.containsKey(key) ? (int)Double.parseDouble("" + state.get(key)) : 0;

        comboBox.setSelection(selection);
        addView(layout);

        return layout;
    }

    /**
     * Builds a labelled group with one CheckBox per descriptor item. Each box is tagged with its
     * item so the checked names can be collected later. A null or empty item list gives a label
     * with no boxes.
     */
    private RelativeLayout createCheckbox(DadosImportantesResponse dadoImportanteBO, LayoutInflater inflater, HashMap<String, Object> state)
    {
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.fragment_dadosimportantes_checkboxgroup, this, false);

        layout.setTag(COMPONENTE.CHECKBOX);

        String label = dadoImportanteBO.Nome;

        ((TextView)layout.findViewById(R.id.label)).setText(label);

        List<ItemDadoImportante> mListaItensChecks = dadoImportanteBO.ItemDadoImportante;

        LinearLayout areaChecks = (LinearLayout)layout.findViewWithTag("checkgroup");
        // The inner container carries the descriptor, while the outer RelativeLayout carries the
        // CHECKBOX marker.
        areaChecks.setTag(dadoImportanteBO);

        if(mListaItensChecks != null && mListaItensChecks.size() > 0)
        {
            for(int i = 0; i < mListaItensChecks.size(); i++)
            {
                ItemDadoImportante itemCheckVO = mListaItensChecks.get(i);

                CheckBox checkBox = (CheckBox)inflater.inflate(R.layout.fragment_dadosimportantes_checkbox, this, false);

                checkBox.setTag(itemCheckVO);
                checkBox.setText(itemCheckVO.NomeItem);
                String key = "checkbox_" + dadoImportanteBO.Codigo + "_" + itemCheckVO.CodigoItem;
                // Only checked boxes are ever saved, so a missing key means unchecked. Descriptor
                // 7 with item 3 uses the key "checkbox_7_3".
                boolean checked = state != null && state.containsKey(key) ? (boolean)state.get(key) : false;
                checkBox.setChecked(checked);

                areaChecks.addView(checkBox);
            }
        }

        addView(layout);

        return layout;
    }

    /**
     * Compared with the upper-cased Componente in loadTela. COMBOBOX and CHECKBOX also serve as
     * tags on the wrapper layouts. Text fields are tagged with their descriptor instead.
     */
    private interface COMPONENTE
    {
        String TEXTO = "TEXT";
        String COMBOBOX = "COMBOBOX";
        String CHECKBOX = "CHECKBOX";
    }

    /**
     * Compared against Tipo after it is upper-cased, or with equalsIgnoreCase in validation.
     */
    private interface TIPO
    {
        String TEXTO = "STRING";
        String NUMERO = "NUM";
        String DATA = "DATE";
        String HORA = "HORA";
    }

    /**
     * Rebuilt from scratch on each validation call. If validation returns an error, this list
     * holds only the answers for fields checked before the failing one.
     */
    public List<RespostaDadosImportantesRequest> respostas;

    /**
     * Synchronized with validation, so a rebuild cannot interleave with a validation pass on the
     * same instance. Null entries and unknown Componente values produce no view, and the other
     * fields are still built.
     */
    public synchronized void loadTela(Subdivisao subdivisao, List<DadosImportantesResponse> listaDadoImportante)
    {
        // The saved map may be absent. Each create method treats a null map as "nothing saved".
        HashMap<String, Object> state = (HashMap<String, Object>)Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);

        if(getChildCount() > 0)
        {
            // Clearing first stops repeated loads from stacking duplicate fields.
            removeAllViews();
        }

        if(listaDadoImportante != null && listaDadoImportante.size() > 0)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for(int i = 0; i < listaDadoImportante.size(); i++)
            {
                DadosImportantesResponse dadoImportanteBO = listaDadoImportante.get(i);

                View view = null;

                if(dadoImportanteBO != null)
                {
                    // Each create method adds its view to this layout itself. The return value is
                    // kept only so the hiding rule below can act on it.
                    String componente = dadoImportanteBO.Componente.toUpperCase();

                    switch (componente)
                    {
                        case COMPONENTE.TEXTO:
                            view = createTextField(dadoImportanteBO, inflater, state);
                            break;
                        case COMPONENTE.COMBOBOX:
                            view = createCombobox(dadoImportanteBO, inflater, state);
                            break;
                        case COMPONENTE.CHECKBOX:
                            view = createCheckbox(dadoImportanteBO, inflater, state);
                            break;
                    }
                }

                // The pole item is hidden for the pole subdivision service
                if(view != null && Curitiba156.SUBDIVISAO_POSTE != null && subdivisao.CodigoServico == Curitiba156.SUBDIVISAO_POSTE.CodigoServico && dadoImportanteBO.CodigoAssuntoDadoImp == Curitiba156.SUBDIVISAO_POSTE.CodigoItemPoste)
                {
                    // A GONE field is skipped by validation, so it is neither required nor sent as
                    // an answer.
                    view.setVisibility(GONE);
                }
            }
        }

        invalidate();
    }

    /**
     * Field values are written to STATE_FILE rather than into the returned Parcelable. Every call
     * replaces the whole saved map with the current children's values.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        HashMap<String, Object> state = new HashMap<>();

        int count = getChildCount();

        for(int i = 0; i < count; i++)
        {
            View v = getChildAt(i);

            if(v instanceof EditText)
            {
                if(v.getTag() instanceof DadosImportantesResponse)
                {
                    // Text fields hold their descriptor tag directly, so they are saved without
                    // searching children.
                    setStateValue(v, (DadosImportantesResponse)v.getTag(), state);
                }
            }
            else if(v instanceof LinearLayout && COMPONENTE.COMBOBOX.equals(v.getTag()))
            {
                // Only direct children of the wrapper are searched. The first one tagged with a
                // descriptor, which is the spinner, is saved, and the loop stops there.
                ViewGroup linearLayout = (ViewGroup)v;

                for(int j = 0; j < linearLayout.getChildCount(); j++)
                {
                    View component = linearLayout.getChildAt(j);

                    if(component.getTag() instanceof DadosImportantesResponse)
                    {
                        setStateValue(component, (DadosImportantesResponse)component.getTag(), state);

                        break;
                    }
                }
            }
            else if(v instanceof RelativeLayout && COMPONENTE.CHECKBOX.equals(v.getTag()))
            {
                // Same search as for the combobox, aiming at the checkgroup container that holds
                // the descriptor tag.
                ViewGroup relativeLayout = (ViewGroup)v;

                for(int j = 0; j < relativeLayout.getChildCount(); j++)
                {
                    View component = relativeLayout.getChildAt(j);

                    if(component.getTag() instanceof DadosImportantesResponse)
                    {
                        setStateValue(component, (DadosImportantesResponse)component.getTag(), state);

                        break;
                    }
                }
            }
        }

        Util.saveArgumentsToFile("main/", STATE_FILE, state);

        // The returned state holds only what LinearLayout itself saves. The form values live in
        // the file written above.
        return super.onSaveInstanceState();
    }

    /**
     * Chooses what to store by the view's class. EditText stores text and Spinner stores the
     * selected position. Any LinearLayout is treated as a checkbox container, and only its checked
     * boxes are stored as true.
     */
    private void setStateValue(View v, DadosImportantesResponse model, HashMap<String, Object> state)
    {
        if(v instanceof EditText)
        {
            state.put("edittext_" + model.Codigo, ((EditText)v).getText().toString());
        }
        else if(v instanceof Spinner)
        {
            state.put("spinner_" + model.Codigo, ((Spinner)v).getSelectedItemPosition());
        }
        else if(v instanceof LinearLayout)
        {
            LinearLayout linearLayout = (LinearLayout)v;

            for(int i = 0; i < linearLayout.getChildCount(); i++)
            {
                // Every child is cast to CheckBox, so this branch relies on the container holding
                // only the boxes added by createCheckbox.
                CheckBox checkBox = (CheckBox)linearLayout.getChildAt(i);

                if(checkBox.isChecked())
                {
                    ItemDadoImportante item = (ItemDadoImportante)checkBox.getTag();

                    state.put("checkbox_" + model.Codigo + "_" + item.CodigoItem, true);
                }
            }
        }
    }

    /**
     * Clears the fields but leaves STATE_FILE untouched, so a later loadTela can still pre-fill
     * from it.
     */
    public void reset()
    {
        removeAllViews();
    }

    /**
     * Walks the children in display order and returns at the first problem with a single message.
     * An empty list means every visible field passed and respostas holds one answer per visible
     * field.
     */
    public synchronized List<String> validation()
    {
        respostas = new ArrayList<>();

        List<String> erros = new ArrayList<>();

        for(int i = 0; i < getChildCount(); i++)
        {
            View component = getChildAt(i);

            if(component instanceof EditText)
            {
                // Fields that are not visible, such as the hidden pole item, are left out of both
                // the checks and the answers.
                if(!(component.getTag() instanceof DadosImportantesResponse) || component.getVisibility() != View.VISIBLE)
                {
                    continue;
                }

                DadosImportantesResponse dadoImportanteBO = (DadosImportantesResponse)component.getTag();

                String value = ((EditText)component).getText().toString();

                if(!Util.temValor(value))
                {
                    erros.add("Campo obrigatório: " + dadoImportanteBO.Nome);
                    // Returning here leaves respostas partial, so callers should use it only when
                    // the error list is empty.
                    return erros;
                }
                else if(dadoImportanteBO.Tipo.equalsIgnoreCase(TIPO.DATA) && !DataUtil.validarDataFomatoPadrao(value))
                {
                    erros.add("Preencha corretamente: " + dadoImportanteBO.Nome);
                    return erros;
                }
                else if(dadoImportanteBO.Tipo.equalsIgnoreCase(TIPO.HORA) && !DataUtil.validarHoraFomatoPadrao(value))
                {
                    erros.add("Preencha corretamente: " + dadoImportanteBO.Nome);
                    return erros;
                }
                else
                {
                    RespostaDadosImportantesRequest respostaDadosImportantes = new RespostaDadosImportantesRequest();
                    respostaDadosImportantes.CodigoAssuntoDadoImp = dadoImportanteBO.CodigoAssuntoDadoImp;
                    // The value is trimmed only for the answer. The emptiness check above uses the
                    // untrimmed text as Util.temValor sees it.
                    respostaDadosImportantes.Valor = value.trim();

                    respostas.add(respostaDadosImportantes);
                }
            }
            else if(component instanceof LinearLayout && COMPONENTE.COMBOBOX.equals(component.getTag()))
            {
                LinearLayout linearLayout = (LinearLayout)component;

                for(int j = 0; j < linearLayout.getChildCount(); j++)
                {
                    View c = linearLayout.getChildAt(j);

                    if(c.getTag() instanceof DadosImportantesResponse)
                    {
                        Spinner spinner = (Spinner)c;

                        // A hidden spinner or wrapper ends the search for this field without an
                        // error or an answer.
                        if(spinner.getVisibility() != View.VISIBLE || component.getVisibility() != View.VISIBLE)
                        {
                            break;
                        }

                        DadosImportantesResponse dadoImportanteBO = (DadosImportantesResponse)spinner.getTag();

                        ItemDadoImportante itemDadoImportanteBO = (ItemDadoImportante)spinner.getSelectedItem();

                        // Only the placeholder inserted in createCombobox has a negative code, so
                        // leaving it selected counts as an unanswered field.
                        if(itemDadoImportanteBO.CodigoItem < 0)
                        {
                            erros.add("Campo obrigatório: " + dadoImportanteBO.Nome);
                            return erros;
                        }
                        else
                        {
                            DadosImportantesResponse dadoImportanteBO2 = (DadosImportantesResponse)spinner.getTag();

                            RespostaDadosImportantesRequest respostaDadosImportantes = new RespostaDadosImportantesRequest();
                            respostaDadosImportantes.CodigoAssuntoDadoImp = dadoImportanteBO2.CodigoAssuntoDadoImp;
                            respostaDadosImportantes.Valor = itemDadoImportanteBO.NomeItem;
                            respostas.add(respostaDadosImportantes);
                        }

                        break;
                    }
                }
            }
            else if(component instanceof RelativeLayout && COMPONENTE.CHECKBOX.equals(component.getTag()))
            {
                ViewGroup relativeLayout = (ViewGroup)component;

                for(int j = 0; j < relativeLayout.getChildCount(); j++)
                {
                    View c = relativeLayout.getChildAt(j);

                    if(c.getTag() instanceof DadosImportantesResponse)
                    {
                        LinearLayout linearLayout = (LinearLayout)c;

                        if(linearLayout.getVisibility() != View.VISIBLE || component.getVisibility() != View.VISIBLE)
                        {
                            break;
                        }

                        DadosImportantesResponse dadoImportanteBO = (DadosImportantesResponse)linearLayout.getTag();

                        RespostaDadosImportantesRequest respostaDadoImportante = null;

                        // All checked boxes of one group share a single answer. The first checked
                        // box creates it and adds it to respostas, and later ones append their
                        // names to it.
                        for(int k = 0; k < linearLayout.getChildCount(); k++)
                        {
                            CheckBox checkBox = (CheckBox)linearLayout.getChildAt(k);

                            if(checkBox.isChecked())
                            {
                                if(respostaDadoImportante == null)
                                {
                                    respostaDadoImportante = new RespostaDadosImportantesRequest();
                                    respostaDadoImportante.CodigoAssuntoDadoImp = dadoImportanteBO.CodigoAssuntoDadoImp;

                                    respostas.add(respostaDadoImportante);
                                }

                                ItemDadoImportante itemDadoImportanteBO = (ItemDadoImportante)checkBox.getTag();

                                // Checked item names are joined with ";"
                                respostaDadoImportante.Valor += Util.temValor(respostaDadoImportante.Valor) ? ";" + itemDadoImportanteBO.NomeItem : itemDadoImportanteBO.NomeItem;
                            }
                        }

                        // No box checked means no answer was created, which counts as a missing
                        // required field.
                        if(respostaDadoImportante == null)
                        {
                            erros.add("Campo obrigatório: " + dadoImportanteBO.Nome);
                            return erros;
                        }

                        break;
                    }
                }
            }
        }

        return erros;
    }
}
