/*
 * Checks that ordinary table and column names pass and that quotes, comments, semicolons and whole
 * keywords are refused.
 */
package net.calnovex.base.util;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import net.calnovex.base.exception.BusinessException;

import org.junit.jupiter.api.Test;

class SqlInjectionUtilTest {

    @Test
    void namesPassAndInjectionIsRefused() {
        // update_date and sort_order pass because underscores join the keywords to the rest of the
        // name, so \b does not match.
        for (String name : new String[]{"MDIY_MODEL_news", "sort_order", "update_date", "CATEGORY_ID"}) {
            assertThatCode(() -> SqlInjectionUtil.filterContent(name)).doesNotThrowAnyException();
        }
        // "id OR 1=1" fails on the whole word OR, which is matched regardless of case.
        for (String text : new String[]{"a'b", "t; DROP TABLE APP", "name--", "x/*y*/", "id OR 1=1", "SELECT", "a\"b"}) {
            assertThatThrownBy(() -> SqlInjectionUtil.filterContent(text)).isInstanceOf(BusinessException.class);
        }
    }
}
