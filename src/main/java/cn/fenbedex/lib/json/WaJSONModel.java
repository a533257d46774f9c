/*
 * Observable base for models whose toString returns the JSON that JsonSerializer builds from
 * annotated fields.
 */
package cn.fenbedex.lib.json;

import cn.fenbedex.lib.utils.WaINoProGuard;

import java.util.Observable;

public class WaJSONModel extends Observable implements WaINoProGuard {

    @Override
    public String toString() {
        return JsonSerializer.toJson( this );
    }
    
}
