package androidx.databinding;

/**
 * Generated per app by data binding: the mapper DataBindingUtil loads, merging the app's own
 * mapper with those of its libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // The app module's own generated mapper, registered as one of the merged mappers.
    addMapper(new no.talrebex.bysykkel.DataBinderMapperImpl());
  }
}
