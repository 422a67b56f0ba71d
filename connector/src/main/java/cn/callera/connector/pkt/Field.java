/*
 * Runtime-visible field annotation giving a protocol field its position, display name and an
 * optional catalog, which is empty by default.
 */
package cn.callera.connector.pkt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 描述字段，层级由目录决定
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Field
{
    int index();

    String name();

    String catalog() default "";
}
