/* A small library for the symbol-table example. */
int demo_add(int a, int b)
{
    return a + b;
}

int demo_twice(int a)
{
    return demo_add(a, a);
}
