/*
 * Sends HTTP requests to a base URL supplied by a subclass and turns the responses into objects,
 * lists or raw bytes. The public doGet, doPost, doPut and doDelete variants build a path and a
 * query string or body, then call one private verb method. Each verb method opens an instrumented
 * HttpURLConnection, applies the shared static timeouts and the overridable setHeaders hook, and
 * reads the response with getStringFromInput. HTTP failures are turned into a BaseClientException
 * by getHttpException, using the subclass factory getBaseException. Subclasses must implement
 * getBaseUrl and getBaseException.
 */
package br.org.galnonix.ici.icilibrary.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;
import br.org.galnonix.ici.icilibrary.controller.util.ByteWrapper;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

/**
 * Abstract because the base URL and the concrete exception type come from subclasses; the instance
 * holds no state, and all configuration is in the protected static fields shared by every client.
 */
public abstract class BaseClient {

    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String DELETE = "DELETE";
    public static final String PUT = "PUT";

    /**
     * Values are in milliseconds: 30 s to connect and 45 s to read. They are mutable statics, so
     * changing them affects every subclass and every later request.
     */
    protected static int CON_TIME_OUT = 30000;
    protected static int READ_TIME_OUT = 45000;

    /**
     * When json is non-null it is sent as the body unchanged and setHeaders is skipped; otherwise
     * the body comes from formatPostParam. The url is relative and is prefixed by getAbsoluteUrl.
     */
    private String post(String url, Object parans, Request getParans, boolean isPostComForm, String json) throws Exception{

        String param = json != null ? json : formatPostParam(parans, getParans, isPostComForm);

        URL urlClient = new URL(getAbsoluteUrl(url));
        // instrument wraps the connection for Firebase Performance Monitoring; the cast assumes
        // the absolute URL is http or https.
        HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());

        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);

        con.setRequestMethod(POST);
        con.setRequestProperty("Accept-Charset", "UTF-8");


        con.setRequestProperty("Content-Type", "application/json");

        con.setConnectTimeout(CON_TIME_OUT);
        con.setReadTimeout(READ_TIME_OUT);
        // Redirects are not followed, so a 3xx code is below 400 and its body is returned as a
        // normal result.
        con.setInstanceFollowRedirects(false);

        // Content-Type is already set above, so a raw json body still goes out as application/json
        // without the subclass headers.
        if (json == null)
            setHeaders(con);

        System.out.println("Actual Request Method: "+con.getRequestMethod());

        // The body must be written before getResponseCode, because asking for the code sends the
        // request.
        try (OutputStream os = con.getOutputStream()) {
            byte[] bytes = param.getBytes("UTF-8");
            os.write(bytes);
            os.flush();

        }

        String result = null;
        // Like the other verbs, POST throws on HTTP errors. For codes of 400 and above, the error
        // body is turned into a BaseClientException.
        try (InputStream is = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
            if (con.getResponseCode() >= 400)
                throw getHttpException(is);
            result = BaseClient.getStringFromInput(is);

        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally {
            con.disconnect();
        }
        return result;
    }

    /**
     * A null finalUrl becomes empty; the final address is base URL + url + finalUrl + query
     * string, for example "items" + "/7" + "?force=true".
     */
    private String doDelete(String url, String finalUrl, Object getParans) throws Exception{
        if (finalUrl == null)
            finalUrl = "";

        return delete(getAbsoluteUrl(url +(finalUrl)+ formatGetParam(getParans)));
    }

    /**
     * Expects an already absolute URL. getInputStream throws for error codes, and the catch then
     * builds the exception from the error body.
     */
    private String delete(String url) throws Exception{
        URL urlClient = new URL(url);


        HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());

        con.setConnectTimeout(CON_TIME_OUT);
        con.setReadTimeout(READ_TIME_OUT);

        con.setRequestMethod(DELETE);

        con.setUseCaches(false);

        setHeaders(con);

        con.setDoInput(true);

        String s = null;
        InputStream is = null;
        // Any failure in this block, including a timeout, ends up as a BaseClientException; when
        // there is no error stream it carries the fixed fallback message.
        try  {
            is = con.getInputStream();
            s = getStringFromInput(is);
        }catch (Exception e) {
            BaseClientException exception = getHttpException(con.getErrorStream());

            exception.printStackTrace();

            throw  exception;

        }
        finally {
            if (is != null)
            is.close();
            con.disconnect();
        }

        return s;
    }

    /**
     * Prefix joined in front of every relative path by getAbsoluteUrl; getMedia and
     * getBytesFromUrl do not use it.
     */
    protected abstract String getBaseUrl();

    /**
     * A DELETE that carries a JSON body. param is serialized with a default Gson, so a null param
     * sends the text null.
     */
    private String deleteApp(String url, Object param) throws  Exception{
        url = getAbsoluteUrl(url);

        URL urlClient = new URL(url);


        HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());

        con.setConnectTimeout(CON_TIME_OUT);
        con.setReadTimeout(READ_TIME_OUT);

        con.setRequestMethod(DELETE);

        con.setUseCaches(false);

        con.setDoInput(true);
        con.setDoOutput(true);

        setHeaders(con);

        String s = null;

       InputStream is = null;
       try  {
           // Output must be enabled before getOutputStream; the body is written and closed before
           // the response is read.
           OutputStream os = con.getOutputStream();
            os.write((new Gson().toJson(param).getBytes("UTF-8")));
            os.close();

            con.connect();
            is = con.getInputStream();

            s = getStringFromInput(is);
        }catch (Exception e) {
            BaseClientException exception = getHttpException(con.getErrorStream());

            exception.printStackTrace();

            throw  exception;

        }
        finally {
            if (is != null)
                is.close();
            con.disconnect();
        }

        return s;
    }

    /**
     * Builds its body the same way as post. Unlike post, the catch below maps any failure, not
     * only codes of 400 and above, through getHttpException.
     */
    private String put(String url, Object param, Request getParans, boolean isPostComForm, String json) throws Exception{
        String body = json != null ? json : formatPostParam(param, getParans, isPostComForm);

        url = getAbsoluteUrl(url);

        URL urlClient = new URL(url);

        HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());

        con.setConnectTimeout(CON_TIME_OUT);
        con.setReadTimeout(READ_TIME_OUT);

        con.setRequestMethod(PUT);

        con.setUseCaches(false);

        con.setDoInput(true);
        con.setDoOutput(true);

        // A raw json body gets only the JSON content type; other bodies rely on setHeaders, which
        // subclasses may change.
        if (json == null)
            setHeaders(con);
        else con.setRequestProperty("Content-Type", "application/json");

        String s = null;
        InputStream is = null;
        try  {
            OutputStream os = con.getOutputStream();
            os.write((body.getBytes("UTF-8")));
            os.close();

            con.connect();
            is = con.getInputStream();

            s = getStringFromInput(is);
        }catch (Exception e) {
            BaseClientException exception = getHttpException(con.getErrorStream());

            exception.printStackTrace();

            throw  exception;

        }
        finally {
            if (is != null)
                is.close();
            con.disconnect();
        }

        return s;
    }



    /**
     * Hook called by most verb methods before sending; the default sets only the JSON content
     * type, and subclasses can override it to add more request properties.
     */
    protected void setHeaders(URLConnection con) throws Exception{
        con.setRequestProperty("Content-Type", "application/json");
    }

    /**
     * Factory for the concrete exception type; getHttpException also calls it with an empty
     * message only to learn the runtime class that Gson should fill.
     */
    protected abstract BaseClientException getBaseException(String message);

    /**
     * Plain concatenation with no slash handling: a base ending in "/api/" plus "users" gives
     * ".../api/users", while "/users" would give a double slash.
     */
    protected String getAbsoluteUrl(String url) {
        return getBaseUrl() + url;
    }

    /**
     * Same URL assembly as doDelete; a null getParans adds no query string.
     */
    private String doGetFinal(String url, String finalurl, Object getParans) throws Exception{
        if (finalurl == null)
            finalurl = "";

        return get(getAbsoluteUrl(url+(finalurl != null ? finalurl : "")+ (getParans != null ? formatGetParam(getParans) : "")));
    }

    /**
     * Returns "" for null or empty input, otherwise "?" followed by key=value pairs. Gson leaves
     * out null fields by default, so they produce no pair.
     */
    private String formatGetParam(Object getParans){
        String ret = "";
        if (getParans != null){
            String jsonStr =new Gson().toJson(getParans);

            if (jsonStr != null && jsonStr.length() > 0){
                // The parameter object must serialize to a JSON object; an array or a primitive
                // fails this cast.
                JsonObject json = (JsonObject) JsonParser.parseString(jsonStr);
                if (json != null && json.size() > 0) {
                    ret = "?";
                    Set<String> keys = json.keySet();

                    // Pairs follow the order of the JsonObject keys. Example: {"id":5,"name":"a
                    // b"} gives "?id=5&name=a+b", because URLEncoder turns a space into a plus.
                    for (String key: keys) {
                        JsonElement element = json.get(key);

                        // ret is just "?" before the first pair, so "&" is added only from the
                        // second pair on.
                        if (ret.length() > 1)
                            ret +="&";


                        // Only values are encoded, keys are not. When getAsString throws, for
                        // example on a nested object, the exception is swallowed and that pair is
                        // not appended.
                        try {
                            ret+=key+"="+ URLEncoder.encode(element.getAsString(), "UTF-8");
                        }catch (Exception e){ }

                    }
                }

            }
        }

        return ret;
    }

    /**
     * Builds the POST or PUT body: plain JSON of param, or, in form mode, a className=json field
     * followed by the query pairs.
     */
    protected String formatPostParam(Object param, Request getParans, boolean isPostComForm) throws Exception{
        String retornoJson = (param != null ? new GsonBuilder().disableHtmlEscaping().create().toJson(param) : "");

        // Form mode prefixes the JSON only when param is a Request; any other object is sent as
        // plain JSON even in form mode.
        if (isPostComForm){
            if (param != null && param instanceof Request)
               retornoJson = ((Request)param).getClassName()+"="+new GsonBuilder().disableHtmlEscaping().create().toJson(param);
        }

        // Query pairs are joined only in form mode; outside it getParans is ignored.
        if (isPostComForm && getParans != null){
            if (Util.temValor(retornoJson))
                retornoJson+="&";
            // Removes the leading "?". Values are URL-encoded, so a "?" inside them is already %3F
            // and is unaffected.
            retornoJson += formatGetParam(getParans).replace("?", "");
        }

        return retornoJson;
    }


    /**
     * Read buffer size in bytes used by both stream readers below.
     */
    protected static int SIZE =   16384;

    /**
     * Any read error is swallowed, so callers never see an exception from here and get whatever
     * the wrapper held at that point.
     */
    private static byte[] getBytesFromInput(InputStream is) {
        ByteWrapper ret = new ByteWrapper();
        if (is != null) {
            try {
                byte[] buffer = new byte[BaseClient.SIZE];
                int read;

                // Reads until end of stream; a zero-length read appends nothing.
                while ((read = is.read(buffer)) != -1){
                    if (read > 0) {
                        ret.append(buffer, read);
                    }
                }
                is.close();
            } catch (Exception e) {
            }

        }

        return ret.bytes;
    }

    /**
     * Reads and closes the error body. A JSON body whose mensagem or codigo has a value is
     * returned as the parsed exception, any other body becomes the message with quotes stripped,
     * and a null or empty body gives the fixed fallback message.
     */
    public BaseClientException getHttpException(InputStream eis) {
       InputStream is = eis;
        try {
            if (is != null) {
                String saida = null;
                try {
                    saida = getStringFromInput(is);

                    if (Util.temValor(saida)) {
                        // The instance is created only for its runtime class, so Gson builds the
                        // subclass and not the base type.
                        BaseClientException baseClientException = getBaseException("");
                        baseClientException = new Gson().fromJson(saida, baseClientException.getClass());
                        // A JSON object without either field fails this check and falls through to
                        // the raw-text exception below.
                        if (baseClientException != null && (Util.temValor(baseClientException.mensagem) || Util.temValor(baseClientException.codigo))) {

                            baseClientException.mensagem.equalsIgnoreCase("Não autorizado.");

                            return baseClientException;
                        }

                        // Example: the body "\"Not allowed\"" gives the message Not allowed after
                        // the quotes are removed.
                        return getBaseException(saida.replace("\"", ""));
                    }
                } catch (Exception e) {
                    // Reached when the body is not a JSON object, for example a quoted string or
                    // HTML; Gson throws and the raw text becomes the message.
                    if (Util.temValor(saida))
                        return getBaseException(saida.replace("\"", ""));
                }
            }
            return getBaseException("Houve um erro na comunicação com o servidor.");
        } finally {
            try {
                if (is != null)
                    is.close();
            }catch (Exception e2){}
        }
    }



    /**
     * Non-array JSON is mapped to clazz; for an array only the first element is returned. An empty
     * or missing input, an empty array or a parse error gives null.
     */
    public static <T> T getRetornofromOutput(String saida, Class<T> clazz) {
        try {
            if (Util.temValor(saida)) {
                JsonElement obj = JsonParser.parseString(saida);

                if (obj != null){
                    if (!obj.isJsonArray()){
                        return new Gson().fromJson(obj, clazz);
                    }else {
                        JsonArray array = (JsonArray)obj;
                        // For [{"a":1},{"a":2}] this returns the object built from {"a":1}.
                        if (array.size() > 0)
                           return  ((List<T>) new Gson().fromJson(obj, TypeToken.getParameterized(List.class, clazz).getType())).get(0);
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes a full URL rather than a path relative to getBaseUrl, but still sends the setHeaders
     * properties, unlike getBytesFromUrl.
     */
    public byte[] getMedia(String url) throws Exception {
        URL urlClient = new URL(url);
        HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());

        con.setConnectTimeout(CON_TIME_OUT);
        con.setReadTimeout(READ_TIME_OUT);

        con.setRequestMethod(GET);

        con.setUseCaches(false);

        setHeaders(con);

        con.setDoInput(true);



        byte[] bts = null;
        InputStream is = null;
        try  {
            is = con.getInputStream();


            bts = getBytesFromInput(is);
        }catch (Exception e) {
            BaseClientException exception = getHttpException(con.getErrorStream());

            exception.printStackTrace();

            throw  exception;

        }
        finally {
            if (is != null)
            is.close();
            con.disconnect();
        }
        return  bts;
    }


    /**
     * Convenience overload that always closes the stream after reading.
     */
    public static String getStringFromInput(InputStream is) {
       return getStringFromInput(is, true);
    }

    /**
     * Collects every byte into the wrapper and returns its string form. A read error is printed
     * and swallowed, and a null stream yields the empty wrapper's text.
     */
    public static String getStringFromInput(InputStream is, boolean closestream) {
        ByteWrapper ret = new ByteWrapper();
        if (is != null) {
            try {


                byte[] buffer = new byte[BaseClient.SIZE];
                int read;

                while ((read = is.read(buffer)) != -1){
                    if (read > 0)
                        ret.append(buffer, read);

                }
                if (closestream)
                     is.close();
            } catch (Exception e) {
                e. printStackTrace();
            }


        }
        return ret.toString();
    }

    /**
     * Fetches a full URL without calling setHeaders, so only connection defaults go out. Errors go
     * through getHttpException as in the other verbs.
     */
    public byte[] getBytesFromUrl(String url) throws Exception {
        URL urlClient = new URL(url);
        HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());

        con.setConnectTimeout(CON_TIME_OUT);
        con.setReadTimeout(READ_TIME_OUT);

        con.setRequestMethod(GET);

        con.setUseCaches(false);

        con.setDoInput(true);

        byte[] bt = null;

        InputStream is = null;
        try  {
            is = con.getInputStream();

            bt = BaseClient.getBytesFromInput(is);
        }catch (Exception e) {
            BaseClientException exception = getHttpException(con.getErrorStream());

            exception.printStackTrace();

            throw  exception;

        }
        finally {
            if (is != null)
            is.close();
            con.disconnect();
        }

        return bt;
    }

    /**
     * Expects an absolute URL built by doGetFinal; error codes make getInputStream throw, and the
     * error body becomes the thrown exception.
     */
    private String get(String url) throws Exception {
        URL urlClient = new URL(url);
        HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());

        con.setConnectTimeout(CON_TIME_OUT);
        con.setReadTimeout(READ_TIME_OUT);

        con.setRequestMethod(GET);

        con.setUseCaches(false);

        setHeaders(con);

        con.setDoInput(true);

        String retorno = null;
        InputStream is = null;
        try  {
            is = con.getInputStream();
            retorno = BaseClient.getStringFromInput(is);
        }catch (Exception e) {
            BaseClientException exception = getHttpException(con.getErrorStream());

            exception.printStackTrace();

            throw  exception;
        }
        finally {
            if (is != null)
                is.close();

            con.disconnect();
        }

        return retorno;
    }


    /**
     * param becomes the query string, not a body; doDeleteApp sends it as a JSON body instead.
     */
    public <T> T doDelete(String url, Object param, Class<T> clazz) throws Exception {
        return Util.getRetornofromOutput(doDelete(url, "", param), clazz);
    }

    public <T> T doDeleteApp(String url, Object param, Class<T> clazz) throws Exception {
        return Util.getRetornofromOutput(deleteApp(url, param), clazz);
    }

    public <T> T doGet(String url,  Class<T>  clazz) throws Exception {
        return Util.getRetornofromOutput(doGetFinal(url, "", null), clazz);
    }

    public <T> T doGet(String url,  Object parans,Class<T>  clazz) throws Exception {
        return Util.getRetornofromOutput(doGetFinal(url, "", parans), clazz);
    }

    /**
     * The isListado flag chooses between a single object and a list through doGet156.
     */
    public <T> Object doGet(String url, Class<T> clazz, boolean isListado) throws Exception {
        return doGet156(url, "", null, clazz, isListado);
    }

    public <T> List<T> doGetList(String url,  Object parans,Class<T>  clazz) throws Exception {
        return Util.getRetornoListfromOutput(doGetFinal(url, "", parans), clazz);
    }

    public <T> List<T> doGetList(String url,Class<T>  clazz) throws Exception {
        return Util.getRetornoListfromOutput(doGetFinal(url, "", null), clazz);
    }


    public <T> T doPost(String url, Object param, Class<T> clazz) throws Exception {
        return Util.getRetornofromOutput(post(url, param, null, false, null), clazz);
    }

    public <T> List<T> doPostList(String url, Object param,  Class<T> clazz) throws Exception {
        return Util.getRetornoListfromOutput(post(url, param, null, false, null), clazz);
    }

    public <T> List<T> doPostList(String url, Request param,  Class<T> clazz) throws Exception {
        return Util.getRetornoListfromOutput(post(url, param, null, false, null), clazz);
    }

    public <T> T doPost(String url, Request param, Class<T> clazz) throws Exception {
        String saida = post(url, param, null, false, null);
        return Util.getRetornofromOutput(saida, clazz);
    }

    /**
     * Wraps param in double quotes so it is sent as a JSON string literal, for example abc becomes
     * "abc"; as a raw json body it skips setHeaders.
     */
    public <T> T doPostString(String url, String param, Class<T> clazz) throws Exception {
        String saida = post(url, null, null, false, "\""+param+"\"");
        return Util.getRetornofromOutput(saida, clazz);
    }

    public <T> T doPut(String url, Object param, Class<T> clazz) throws Exception {
        String saida = put(url, param, null, false, null);
        return Util.getRetornofromOutput(saida, clazz);
    }

    /**
     * The doPost156 overloads default getParans to null and isListado to false, then post in form
     * mode.
     */
    public <T> Object doPost156(String url, Request param, Class<T> clazz) throws Exception {
        return doPost156(url, param, clazz, false);
    }

    public <T> Object doPost156(String url, Request param, Class<T> clazz, boolean isListado) throws Exception {
        return doPost156(url, param, null, clazz, isListado);
    }

    public <T> Object doPost156(String url, Request param, Request getParans, Class<T> clazz) throws Exception {
        return doPost156(url, param, getParans, clazz, false);
    }

    /**
     * Always posts in form mode; isListado decides whether the response is read as one object or
     * as a list, hence the Object return type.
     */
    public <T> Object doPost156(String url, Request param, Request getParans, Class<T> clazz, boolean isListado) throws Exception {
        String saida = post(url, param, getParans, true,  null);
        if (!isListado)
            return Util.getRetornofromOutput(saida, clazz);
        return Util.getRetornoListfromOutput(saida,clazz);
    }

    /**
     * GET counterpart of doPost156: finalUrl and getParans are appended to url, and the result is
     * parsed as one object or a list.
     */
    public <T> Object doGet156(String url, String finalUrl, Object getParans, Class<T> clazz, boolean isListado) throws Exception {
        String saida = doGetFinal(url, finalUrl, getParans);
        if (!isListado)
            return Util.getRetornofromOutput(saida, clazz);
        return Util.getRetornoListfromOutput(saida,clazz);
    }

    public <T> Object doGet156(String url, String finalUrl, Object getParans, Class<T> clazz) throws Exception {
        return doGet156(url, finalUrl, getParans, clazz, false);
    }


}
