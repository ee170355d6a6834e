/*
 * Retrofit call fetching the settings item list, resolved against the base URL.
 */
package app.game.support;

import app.config.SettingItem;

import retrofit2.Call;
import retrofit2.http.GET;

import java.util.List;

public interface SettingsService {

  @GET("new/settings.json")
  Call<List<SettingItem>> getSettings();
}
