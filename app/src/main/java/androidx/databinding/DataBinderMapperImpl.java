/*
 * The mapper the data-binding runtime (DataBindingUtil) loads by this name: it joins the mappers
 * of the app's layouts. The design layouts' mapper is found by its package (the runtime appends
 * ".DataBinderMapperImpl"), so the runtime binds them as soon as that class is part of the app.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.github.kr328.clash.design");
  }
}
