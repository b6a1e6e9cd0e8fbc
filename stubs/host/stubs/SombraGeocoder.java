package stubs;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's geocoder (a Play services location service, which Robolectric lacks;
 * a shadow named in robolectric.properties): the address at a point is the seed street nearest
 * it, the same streets the address API stand-in serves, with the number at that point.
 */
@Implements(Geocoder.class)
public class SombraGeocoder {

    /**
     * Out-of-range coordinates still get an answer here, while Android's Geocoder throws
     * IllegalArgumentException for them.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> enderecos = new ArrayList<>();
        ServidorEnderecos.Local local = ServidorEnderecos.iniciar().maisProximo(latitude, longitude);
        if (local != null && maxResults > 0) {
            JsonObject rua = local.rua;
            Address a = new Address(new Locale("pt", "BR"));
            a.setThoroughfare(rua.get("logradouro").getAsString());
            a.setFeatureName(String.valueOf(local.numero));
            a.setPostalCode(rua.get("cep").getAsString());
            a.setSubLocality(rua.get("bairro").getAsString());
            a.setSubAdminArea(rua.get("cidade").getAsString());
            a.setLocality(rua.get("cidade").getAsString());
            a.setAdminArea(rua.get("uf").getAsString().equals("PR") ? "Paraná" : rua.get("uf").getAsString());
            a.setCountryName("Brasil");
            a.setLatitude(local.ponto[0]);
            a.setLongitude(local.ponto[1]);
            enderecos.add(a);
        }
        return enderecos;
    }
}
