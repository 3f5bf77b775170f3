/*
 * Registers the app's generated binder mapper with the merged mapper when it is constructed, so
 * data-binding lookups for the app's layouts go through it.
 */
package androidx.databinding;

/**
 * The binder mapper that {@link DataBindingUtil} loads, as the Android Gradle plugin writes it for
 * the app: the app's layouts, and through them the data-binding library's own.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dorbeza.DataBinderMapperImpl());
    }
}
