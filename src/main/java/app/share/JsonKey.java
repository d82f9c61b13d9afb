package app.share;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON key of a {@link BaseModel} field. Models give it as {@code value} or as {@code name};
 * {@code name} wins when both are set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
    String value() default "";

    String name() default "";
}
