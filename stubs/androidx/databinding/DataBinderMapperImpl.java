// Stands in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler
// generates for the app module (the androidx data binding runtime is not served by the registry).
package androidx.databinding;

/**
 * The mapper DataBindingUtil uses: the app's mapper and, through it, the mappers it depends on.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.base.core.databinding.DataBinderMapperImpl());
    }
}
