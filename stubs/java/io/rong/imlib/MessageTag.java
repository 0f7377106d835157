// Stand-in for RongCloud IMLib 2.x: names a message type ("RC:TxtMsg", "YZX:GoodsMsg"...); the name is
// the Message's objectName.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();
}
