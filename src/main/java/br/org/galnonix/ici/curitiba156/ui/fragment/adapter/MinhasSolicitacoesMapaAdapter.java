package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.view.View;
import android.widget.TextView;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Classe de renderização da interface
 */
public class MinhasSolicitacoesMapaAdapter implements GoogleMap.InfoWindowAdapter
{
	private BaseFragment fragment;

	/**
	 * View
	 */
	private TextView view;

	/**
	 * Construtor
	 */
	public MinhasSolicitacoesMapaAdapter(BaseFragment fragment)
	{
		this.fragment = fragment;
		// The view is inflated once and reused for every marker, so only one info window's content
		// is valid at a time.
		view = (TextView)View.inflate(fragment.getActivity(), R.layout.fragment_minhas_solicitacoes_mapa_marker, null);
    }
	
	/**
	 * Monta o conteúdo da janela de informações do marcador
	 * 
	 * @param marker  marcador com a lista de solicitações
	 * @return view   retorna uma view do layout definido
	 */
	@Override
	public View getInfoContents(Marker marker) 
	{
        // The marker tag must be a non-null List of the requests grouped at that point.
        final List<?> p = ((List<?>)marker.getTag());
        // Sizes 0 and 1 both read "1 Pedido"; for example a tag of 3 items shows "3 Pedidos".
        String text = p.size() <= 1 ? "1 Pedido" : p.size() + " Pedidos";
        view.setText(text);
        return view;
    }

	/**
	 * Usa a janela de informações padrão
	 * 
	 * @param marker  marcador selecionado
	 * @return null
	 */
	@Override
	public View getInfoWindow(Marker marker)
	{
		// Returning null keeps the default window frame and delegates the content to
		// getInfoContents.
		return null;
	}
}
