/*
 * Stand-in for the host platform: a text in the current language; JSON writes it as a plain string.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class LocaleString implements Serializable {
    private static final long serialVersionUID = 1L;
    private String localeValue;

    @JsonCreator
    public LocaleString(String localeValue) {
        this.localeValue = localeValue;
    }

    @JsonValue
    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue == null ? "" : localeValue;
    }
}
