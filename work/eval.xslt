<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows any report of the session as nested blocks: element name, attributes and text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:template match="/">
        <html><body><xsl:apply-templates select="*"/></body></html>
    </xsl:template>
    <xsl:template match="*">
        <div style="margin-left: 1em">
            <b><xsl:value-of select="name()"/></b>
            <xsl:for-each select="@*"><xsl:text> </xsl:text><xsl:value-of select="name()"/>=<xsl:value-of select="."/></xsl:for-each>
            <xsl:if test="not(*)">: <xsl:value-of select="."/></xsl:if>
            <xsl:apply-templates select="*"/>
        </div>
    </xsl:template>
</xsl:stylesheet>
