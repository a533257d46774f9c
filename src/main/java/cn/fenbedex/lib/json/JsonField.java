/*
 * Runtime field annotation naming the JSON key; JsonSerializer writes only fields that carry it,
 * under that key.
 */
package cn.fenbedex.lib.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( ElementType.FIELD )
@Retention( RetentionPolicy.RUNTIME )
@Documented
public @interface JsonField {
    public String key();
}
