package stubs.mapas;

import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the Play services map renderer (see {@link Mapa}): one marker, polyline
 * or circle kept in memory. The real Marker, Polyline and Circle call their delegate under
 * obfuscated names; the tables below (read with javap from those classes) give, for each name, the
 * property it reads (no argument) or writes (one argument), or an action after '#'. A property
 * starts from the options' getter of the same name.
 */
final class Forma implements InvocationHandler {

    private static final String MARCADOR = "zzd:alpha zzp:alpha zze:rotation zzx:rotation zzf:zIndex zzC:zIndex"
            + " zzi:tag zzz:tag zzj:position zzw:position zzl:snippet zzy:snippet zzm:title zzA:title"
            + " zzF:draggable zzr:draggable zzG:flat zzs:flat zzI:visible zzB:visible zzt:icon zzH:janela"
            + " zzg:#hash zzk:#id zzo:#remover zzE:#igual zzD:#mostrar zzn:#esconder";
    private static final String POLILINHA = "zzd:width zzB:width zze:zIndex zzC:zIndex zzf:color zzr:color"
            + " zzg:jointType zzu:jointType zzi:tag zzz:tag zzj:endCap zzs:endCap zzk:startCap zzy:startCap"
            + " zzm:pattern zzv:pattern zzn:points zzw:points zzo:spans zzx:spans zzE:clickable zzq:clickable"
            + " zzF:geodesic zzt:geodesic zzG:visible zzA:visible zzh:#hash zzl:#id zzp:#remover zzD:#igual";
    private static final String CIRCULO = "zzd:radius zzr:radius zze:strokeWidth zzu:strokeWidth zzf:zIndex"
            + " zzx:zIndex zzg:fillColor zzq:fillColor zzh:strokeColor zzs:strokeColor zzj:tag zzv:tag"
            + " zzk:center zzo:center zzm:strokePattern zzt:strokePattern zzz:clickable zzp:clickable"
            + " zzA:visible zzw:visible zzi:#hash zzl:#id zzn:#remover zzy:#igual";

    final Mapa mapa;
    final String id;
    final Object proxy;
    final Map<String, Object> valores = new HashMap<>();
    private final Map<String, String> tabela = new HashMap<>();

    /** A shape made from MarkerOptions, PolylineOptions or CircleOptions. */
    Forma(Mapa mapa, String id, Object opcoes) {
        this.mapa = mapa;
        this.id = id;
        boolean marcador = opcoes instanceof MarkerOptions;
        boolean polilinha = opcoes instanceof PolylineOptions;
        for (String par : (marcador ? MARCADOR : polilinha ? POLILINHA : CIRCULO).split(" ")) {
            String nome = par.substring(par.indexOf(':') + 1);
            tabela.put(par.substring(0, par.indexOf(':')), nome);
            String sufixo = Character.toUpperCase(nome.charAt(0)) + nome.substring(1);
            for (Method getter : opcoes.getClass().getMethods()) {
                if (getter.getParameterCount() == 0
                        && (getter.getName().equals("get" + sufixo) || getter.getName().equals("is" + sufixo))) {
                    try {
                        Object v = getter.invoke(opcoes);
                        guardar(nome, v instanceof BitmapDescriptor ? ((BitmapDescriptor) v).zza() : v);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        this.proxy = Mapa.proxy(marcador ? zzah.class : polilinha ? zzap.class : zzl.class, this);
    }

    /** A real Marker on this delegate, as the map hands one to the app's listeners. */
    Marker marcador() {
        return new Marker((zzah) proxy);
    }

    private void guardar(String nome, Object valor) {
        // Lists are copied, as the renderer keeps its own points and not the caller's list.
        valores.put(nome, valor instanceof List ? new ArrayList<>((List<?>) valor) : valor);
    }

    @Override
    public Object invoke(Object proxy, Method metodo, Object[] args) {
        String nome = tabela.getOrDefault(metodo.getName(), "");
        switch (nome) {
            case "#hash":
                return System.identityHashCode(proxy);
            case "#id":
                return id;
            case "#igual":
                return args[0] == proxy;
            case "#remover":
                mapa.remover(this);
                return null;
            case "#mostrar":
                mapa.mostrarJanela(this);
                return null;
            case "#esconder":
                mapa.esconderJanela(this);
                return null;
        }
        if (args != null && !nome.isEmpty()) {
            guardar(nome, args[0]);
            return null;
        }
        Object valor = valores.get(nome);
        return valor != null ? valor : Mapa.padrao(metodo.getReturnType());
    }
}
