package br.org.galnonix.ici.curitiba156;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.org.galnonix.ici.curitiba156";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "3.0.23";
  public static final String ASSINATURA = "YOUR_SIGNATURE_KEY";
  public static final String BASE_API = "https://api.example";
  public static final String BASE_ECIDADAO = "https://auth.example";
  public static final String BASE_ECIDADAO_AUTH = "https://auth.example/YOUR_TENANT_ID";
  public static final String BASE_ECIDADAO_AUTH_COOKIE = "https://auth.example/";
  public static final String BASE_URL = "https://api.example/api/Curitiba156/";
  public static final Integer CODIGO_INFORMACAO_TRAJETO = Integer.valueOf(5641);
  public static final String CODIGO_LICENCA_ENDERECO_API = "YOUR_ADDRESS_API_LICENSE_KEY";
  public static final String GUID = "YOUR_API_GUID";
  public static final String PASSWORD = "";
}
