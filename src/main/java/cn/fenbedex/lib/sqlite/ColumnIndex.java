/*
 * Runtime field annotation carrying an int index; RUNTIME retention lets reflection read it from
 * the field.
 */
package cn.fenbedex.lib.sqlite;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( ElementType.FIELD )
@Retention( RetentionPolicy.RUNTIME )
@Documented
public @interface ColumnIndex {
    public int index();
}
