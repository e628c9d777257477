package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates by this name; it hands on to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.ui.DataBinderMapperImpl());
    }
}
