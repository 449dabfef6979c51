package cn.valvofen.lib.pdf;

import cn.valvofen.lib.pdf.api.PdfOpenerProvider;

/**
 * Process-wide holder for the opener provider. getOpener returns null until setOpener has run.
 */
public class PdfOpenerHolder {

    private static PdfOpenerProvider opener;

    public static PdfOpenerProvider getOpener() {
        return opener;
    }

    public static void setOpener(PdfOpenerProvider opener) {
        PdfOpenerHolder.opener = opener;
    }

}
