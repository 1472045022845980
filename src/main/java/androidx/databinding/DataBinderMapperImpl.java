package androidx.databinding;

/**
 * The app's mapper, which the data-binding compiler generates under this name for
 * DataBindingUtil: it joins the app module's mapper, which collects those of its libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.renbevo.app.DataBinderMapperImpl());
    }
}
