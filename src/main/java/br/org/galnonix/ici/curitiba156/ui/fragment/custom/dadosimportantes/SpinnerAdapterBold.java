/*
 * Thin ArrayAdapter subclass used for the spinner items. Each constructor passes its arguments
 * straight to ArrayAdapter, and getView returns the same row view the base adapter builds.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom.dadosimportantes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class SpinnerAdapterBold<T> extends ArrayAdapter
{
    public SpinnerAdapterBold(Context context, int resource)
    {
        super(context, resource);
    }

    public SpinnerAdapterBold(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
    }

    public SpinnerAdapterBold(Context context, int resource, Object[] objects)
    {
        super(context, resource, objects);
    }

    public SpinnerAdapterBold(Context context, int resource, int textViewResourceId, Object[] objects)
    {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerAdapterBold(Context context, int resource, List objects)
    {
        super(context, resource, objects);
    }

    public SpinnerAdapterBold(Context context, int resource, int textViewResourceId, List objects)
    {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast requires the row view produced for the given resource to be a CheckedTextView.
        // Any other view class throws ClassCastException when the spinner draws its selected item.
        CheckedTextView view = (CheckedTextView)super.getView(position, convertView, parent);
        return view;
    }
}
