package app.game.support;

import app.game.support.model.SettingItem;

import i.b.d_2;
import i.b_2;

import java.util.List;

/**
 * Remote settings source; the path is relative to whatever base address the client is built with.
 */
public interface SettingsService {

  @d_2("new/settings.json")
  b_2<List<SettingItem>> getSettings();
}
