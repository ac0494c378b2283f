/*
 * Checks against the configured database that handleTime's expression has exactly one placeholder
 * and that it turns exported date-time text back into the same DATETIME and into its time part.
 */
package net.calnovex.base.biz;

import static org.assertj.core.api.Assertions.assertThat;

import net.calnovex.MSApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = MSApplication.class)
class SqlQueryWrapperTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void handleTimeTurnsExportedTextIntoDateAndTime() {
        String text = "2024-03-05 14:30:00";
        String date = new SqlQueryWrapper().handleTime("date");
        String time = new SqlQueryWrapper().handleTime("time");
        assertThat(date.chars().filter(c -> c == '?').count()).isEqualTo(1);
        // Casting to DATETIME and reading the result as a String must return the input text
        // unchanged, which pins down the DATE_FORMAT pattern.
        assertThat(jdbc.queryForObject("SELECT CAST(" + date + " AS DATETIME)", String.class, text)).isEqualTo(text);
        // The time expression parses the whole text, and the CAST keeps only the hours, minutes
        // and seconds.
        assertThat(jdbc.queryForObject("SELECT CAST(" + time + " AS TIME)", String.class, text)).isEqualTo("14:30:00");
    }
}
