// Stand-in for the host IDE's CodeStyleSettings: all code style options of a project, the common
// ones per language and each plug-in's own settings class.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CodeStyleSettings {
  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new HashMap<>();
  private final Map<Class<?>, Object> myCustomSettings = new HashMap<>();

  /**
   * Made on first use and kept, so changes to the answer stay in these settings.
   */
  public @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    // Every language gets a new object with the same fixed starting values from this stub; the
    // host fills a language's common settings from the defaults that language registers.
    return myCommonSettings.computeIfAbsent(language, l -> new CommonCodeStyleSettings());
  }

  /**
   * A plug-in's settings object, made with its public no-argument constructor on first use and kept.
   */
  public <T> @NotNull T getCustomSettings(@NotNull Class<T> settingsClass) {
    return settingsClass.cast(myCustomSettings.computeIfAbsent(settingsClass, c -> {
      try {
        return c.getConstructor().newInstance();
      }
      catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
        throw new IllegalStateException("cannot make " + c.getName(), e);
      }
    }));
  }
}
