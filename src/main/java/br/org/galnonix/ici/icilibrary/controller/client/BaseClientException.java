package br.org.galnonix.ici.icilibrary.controller.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Error of a client call. BaseClient also builds it from an error body such as
 * {"mensagem":"...","codigo":...}; getMessage() gives the mensagem.
 */
@JsonAdapter(BaseClientException.Leitor.class)
public class BaseClientException extends Exception {

    public String mensagem;
    public String codigo;

    /**
     * Also used by getBaseException for plain-text errors; codigo then stays null.
     */
    public BaseClientException(String mensagem) {
        super(mensagem);
        this.mensagem = mensagem;
    }

    /**
     * Reads only mensagem and codigo, because Gson cannot fill Throwable's own fields by
     * reflection on newer JVMs. A body that is not a JSON object throws, and BaseClient then
     * uses the raw text.
     */
    static class Leitor implements JsonDeserializer<BaseClientException> {
        @Override
        public BaseClientException deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // getAsJsonObject throws for arrays and primitives, which is what makes BaseClient
            // fall back to the raw text.
            JsonObject obj = json.getAsJsonObject();
            // A missing mensagem key gives a null message.
            BaseClientException e = new BaseClientException((String) context.deserialize(obj.get("mensagem"), String.class));
            // A numeric codigo in the body is read as its text.
            e.codigo = context.deserialize(obj.get("codigo"), String.class);
            return e;
        }
    }
}
