package unnamed

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReader
import com.opencsv.CSVReaderBuilder
import java.io.Reader

/** opencsv's reader over the given separator. */
fun CsvReader(reader: Reader, separator: Char): CSVReader =
    CSVReaderBuilder(reader).withCSVParser(CSVParserBuilder().withSeparator(separator).build()).build()
