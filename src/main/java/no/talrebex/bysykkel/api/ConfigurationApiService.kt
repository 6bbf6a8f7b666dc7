package no.talrebex.bysykkel.api

import no.talrebex.bysykkel.model.ConfigurationResponse
import retrofit2.http.GET as f_2
import io.reactivex.Observable as j_2
import retrofit2.http.Query as t

/**
 * Retrofit service for the configuration endpoint, resolved against the base URL set in
 * NetworkModule.
 */
interface ConfigurationApiService {

  /**
   * Fetches app configuration from the backend depending on the city (system), platform, etc
   */
  @f_2("configuration")
  fun fetchConfiguration(@t("build") appBuild: Int,
                         @t("version") appVersion: String,
                         @t("client") client: String,
                         @t("app-id") appId: String,
                         @t("system") systemName: String): j_2<ConfigurationResponse>

}
