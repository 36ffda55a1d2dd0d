// Stand-in for the exported report: a small PDF or .docx file of the task's result.
package stubs;

import static java.nio.charset.StandardCharsets.*;

import java.io.*;
import java.util.*;
import java.util.zip.*;

import com.google.gson.JsonObject;

final class ReportExporter {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n",
            NS = "http://schemas.openxmlformats.org/", TYPE = "application/vnd.openxmlformats-";

    static JudgeServer.Raw export(Store.Task t, JsonObject settings, String format) {
        List<String> lines = new ArrayList<>(List.of(t.title));
        if (settings.get("showScore").getAsBoolean()) {
            lines.add("得分：" + FakeJudge.format(t.score) + " / " + t.fullScore);
        }
        Collections.addAll(lines, t.result.split("\n"));
        String name = "report-" + t.taskOID + "." + format;
        return format.equals("pdf") ? new JudgeServer.Raw("application/pdf", pdf(lines), name)
                : new JudgeServer.Raw(TYPE + "officedocument.wordprocessingml.document", docx(lines), name);
    }

    private static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 11 Tf 16 TL 50 800 Td\n");
        int count = 0;
        for (String line : lines) {
            for (int i = 0; (i == 0 || i < line.length()) && count < 46; i += 40, count++) {
                content.append('<');
                line.substring(i, Math.min(line.length(), i + 40)).chars()
                        .forEach(c -> content.append(String.format("%04X", Character.isSurrogate((char) c) ? '?' : c)));
                content.append("> Tj T*\n");
            }
        }
        content.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
            "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1)"
                    + " /Supplement 2 >> /FontDescriptor 7 0 R /DW 1000 /W [1 95 500] >>",
            "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880"
                    + " /Descent -120 /CapHeight 880 /StemV 93 >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 8\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 8 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(US_ASCII);
    }

    private static byte[] docx(List<String> lines) {
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            body.append("<w:p><w:r><w:t xml:space=\"preserve\">")
                    .append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</w:t></w:r></w:p>");
        }
        String[] files = {"[Content_Types].xml", "<Types xmlns=\"" + NS + "package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"" + TYPE + "package.relationships+xml\"/><Default Extension=\"xml\""
                + " ContentType=\"application/xml\"/><Override PartName=\"/word/document.xml\" ContentType=\"" + TYPE
                + "officedocument.wordprocessingml.document.main+xml\"/></Types>",
            "_rels/.rels", "<Relationships xmlns=\"" + NS + "package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"" + NS
                + "officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>",
            "word/document.xml",
            "<w:document xmlns:w=\"" + NS + "wordprocessingml/2006/main\"><w:body>" + body + "</w:body></w:document>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry(files[i]));
                zip.write((XML + files[i + 1]).getBytes(UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
