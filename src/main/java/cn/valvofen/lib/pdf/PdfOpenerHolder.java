package cn.valvofen.lib.pdf;

import cn.valvofen.lib.pdf.api.PdfOpenerProvider;

/**
 * Process-wide holder for the opener provider. getProvider returns null until setProvider has run.
 */
public class PdfOpenerHolder {

    private static PdfOpenerProvider provider;

    public static PdfOpenerProvider getProvider() {
        return provider;
    }

    public static void setProvider(PdfOpenerProvider provider) {
        PdfOpenerHolder.provider = provider;
    }

}
