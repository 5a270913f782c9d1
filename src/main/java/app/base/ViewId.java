/*
 * Marks a field that Pages.bindViews sets to the view with the given layout id; runtime retention
 * lets reflection read it.
 */
package app.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个字段由基类按 id 绑定到布局里的 View（BaseActivity、BaseActivity2、BaseDialogFragment）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    int id();
}
