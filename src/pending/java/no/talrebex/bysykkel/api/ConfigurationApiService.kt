package no.talrebex.bysykkel.api

import g.a.j_2
import no.talrebex.bysykkel.model.ConfigurationResponse
import retrofit2.z.f_2
import retrofit2.z.t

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
