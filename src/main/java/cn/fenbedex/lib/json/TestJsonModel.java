/*
 * Sample WaJSONModel subclass with annotated String, boolean, float and double fields, used to
 * exercise JSON serialization.
 */
package cn.fenbedex.lib.json;

class TestJsonModel extends WaJSONModel {
    private static final  String SHOW_TAIL         = "show_tail";
    private static final  String TOP_GAP           = "top_gap";
    private static final  String SHOW_TAG          = "show_tag";
    private static final  String TAG               = "tag";
    private static final  String DOUBLE            = "DOUBLE";
    private static final  String FLOAT             = "float";
    private static final  String OTHER             = "other";

    /**
     * While mTag is null, org.json's put drops the key, so toString yields show_tail, top_gap and
     * show_tag true, float 0.1 and DOUBLE 0.11111, with no tag entry.
     */
    @JsonField( key = TAG           ) public  String      mTag;
    @JsonField( key = SHOW_TAIL     ) private boolean     mShowTail             = true;
    @JsonField( key = TOP_GAP       ) private boolean     mHasTopGap            = true;
    @JsonField( key = SHOW_TAG      ) private boolean     mShowTag              = true;
    @JsonField( key = FLOAT         ) public  float       mFloat                = 0.1f;
    @JsonField( key = DOUBLE        ) public  double      mDouble               = 0.11111d;
}
